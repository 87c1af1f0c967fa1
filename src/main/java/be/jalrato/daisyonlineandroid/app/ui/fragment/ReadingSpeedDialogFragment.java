/*
 * Lets the user pick a reading speed from labels supplied by ReadingSpeedDialogController, shown
 * in a NumberPicker. The fragment is its own DialogContainer and supplies the title and one
 * confirm button. Each picker change is sent straight to the controller as the index of the new
 * label, and the Default button asks the controller to restore the default speed.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ReadingSpeedDialogController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

import java.util.List;

public class ReadingSpeedDialogFragment extends BaseDialogFragment<ReadingSpeedDialogController> implements ReadingSpeedDialogController.UIHandler, BaseDialogFragment.DialogContainer {


    protected Button btnDefault;
    protected NumberPicker numberPickerReadingSpeed;


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is initialized before the listeners are attached; the values the picker
        // later reports are indices into the labels list it rendered.
        controller.initialize();
        btnDefault.setOnClickListener(v -> controller.setReadingSpeedDefault(true));
        numberPickerReadingSpeed.setOnValueChangedListener((picker, oldVal, newVal) -> controller.setReadingSpeed(newVal));
    }

    @Override
    public void renderReadingSpeed(List<String> labels, int position) {
        try {
            // Gives the picker's first child a spoken description; any exception here is caught
            // and ignored so the picker is still set up.
            numberPickerReadingSpeed.getChildAt(0).setContentDescription(getString(R.string.set_reading_speed_text));
        } catch (Exception e) {
        }
        numberPickerReadingSpeed.setMinValue(0);
        // With five labels the range is 0 to 4; position must fall inside it.
        numberPickerReadingSpeed.setMaxValue(labels.size() - 1);
        // Scrolling stops at the slowest and fastest entries instead of wrapping around.
        numberPickerReadingSpeed.setWrapSelectorWheel(false);
        // NumberPicker needs at least max − min + 1 displayed values, so the range is set to match
        // the list before the labels are assigned.
        numberPickerReadingSpeed.setDisplayedValues(labels.toArray(new String[0]));
        numberPickerReadingSpeed.setValue(position);
    }

    @Override
    protected ReadingSpeedDialogController createController() {
        return new ReadingSpeedDialogController(requireContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        this.btnDefault = view.findViewById(R.id.btn_default);
        this.numberPickerReadingSpeed = view.findViewById(R.id.numberpicker_reading_speed);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_reading_speed;
    }

    @Override
    protected DialogContainer getDialogContainer() {
        return this;
    }


    @Override
    public int getTitle() {
        return R.string.set_reading_speed_text;
    }

    @Override
    public DialogContainerButton getPositiveButton() {
        return new DialogContainerButton(R.string.action_label_confirm, null);
    }

    @Override
    public DialogContainerButton getNegativeButton() {
        // No negative or neutral button is shown; the dialog has only the confirm action.
        return null;
    }

    @Override
    public DialogContainerButton getNeutralButton() {
        return null;
    }


}
