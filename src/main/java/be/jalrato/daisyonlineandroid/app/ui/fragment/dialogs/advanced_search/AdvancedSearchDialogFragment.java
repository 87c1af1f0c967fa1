/*
 * Dialog for building an advanced search: a vertical RecyclerView lists multiple-choice items, and
 * the positive, negative and neutral buttons go to controller.done, cancel and reset. The fragment
 * serves as both the controller's UIHandler and its own DialogContainer, which supplies the title
 * and button labels. onViewCreated wires the adapter and then calls controller.initialize, and
 * onStart attaches the button listeners once the AlertDialog exists. The controller pushes items
 * back through renderAdvancedSearchMultipleChoiceItems and closes the dialog through renderSearch.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.advanced_search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.advanced_search.AdvancedSearchDialogController;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.advanced_search.AdvancedSearchAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

import java.util.List;

public class AdvancedSearchDialogFragment extends BaseDialogFragment<AdvancedSearchDialogController> implements
        AdvancedSearchDialogController.UIHandler, BaseDialogFragment.DialogContainer {

    /**
     * Set in bindViews from R.id.recycler, and given a layout manager and adapter in
     * onViewCreated.
     */
    public RecyclerView recyclerview;

    /**
     * Built with the controller so the list rows can report choices to it;
     * renderAdvancedSearchMultipleChoiceItems fills it.
     */
    private AdvancedSearchAdapter adapter;

    /**
     * Captured in onStart so that later item renders can make the cancel button visible; it stays
     * null until then.
     */
    private Button negativeButton;

    @Override
    public void onStart() {
        // DialogFragment shows its dialog in super.onStart, and AlertDialog.getButton returns null
        // before the dialog is shown, so the lookups have to come after this call.
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                // Setting the listener on the button itself replaces AlertDialog's default click
                // handling, which would dismiss the dialog. A confirm click therefore only reaches
                // the controller, and the dialog closes only when renderSearch calls dismiss.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.done();
                    }
                });
            }

            // Despite its name, this variable holds the negative (cancel) button, which is wired
            // to controller.cancel.
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            this.negativeButton = neutralButton;
            if (neutralButton != null) {
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.cancel();
                    }
                });
            }

            // The neutral button resets the choices and leaves the dialog open.
            Button neutralbutton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralbutton != null) {
                neutralbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.reset();
                    }
                });
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AdvancedSearchAdapter(controller);

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerview.setAdapter(adapter);

        // Runs last, after the adapter is attached, so that a render call arriving from initialize
        // finds a non-null adapter.
        controller.initialize();
    }

    @Override
    protected AdvancedSearchDialogController createController() {
        return new AdvancedSearchDialogController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerview = view.findViewById(R.id.recycler);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_advanced_search;
    }


    @Override
    public int getTitle() {
        return R.string.advanced_search;
    }

    /**
     * The null listeners are intentional; real click handling is attached in onStart.
     */
    @Override
    public DialogContainerButton getPositiveButton() {
        return new DialogContainerButton(R.string.action_label_confirm, null);
    }

    @Override
    public DialogContainerButton getNegativeButton() {
        return new DialogContainerButton(R.string.action_label_cancel, null);
    }

    @Override
    public DialogContainerButton getNeutralButton() {
        return new DialogContainerButton(R.string.label_reset, null);
    }

    @Override
    public void renderAdvancedSearchMultipleChoiceItems(List<MultipleChoiceItem> items) {
        // The null check covers renders that arrive before onStart has captured the button.
        if (this.negativeButton != null)
            this.negativeButton.setVisibility(View.VISIBLE);
        adapter.setItems(items);
    }

    @Override
    public void renderSearch() {
        dismiss();
    }

    @Override
    protected DialogContainer getDialogContainer() {
        return this;
    }
}
