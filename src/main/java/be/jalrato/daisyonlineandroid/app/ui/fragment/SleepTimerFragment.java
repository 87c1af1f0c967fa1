/*
 * Runs the sleep timer screen, where the user picks a duration with four preset buttons, by typing
 * minutes, or by dragging a circular seek bar, and each route ends in the controller's setTime.
 * The controller calls back into renderTime and renderTimerState, which redraw the seek bar, the
 * time field and the accessibility labels. onViewCreated finishes the listeners before
 * initializing the controller, so callbacks always find a wired layout. The timeButtons list is
 * filled in finishLayout, read by renderTimerState and emptied in onDestroyView.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SleepTimerController;
import be.jalrato.daisyonlineandroid.app.ui.custom.CircularSeekBar;
import be.jalrato.daisyonlineandroid.app.ui.custom.TopAlignSuperscriptSpan;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepTimerFragment extends BaseFragment<SleepTimerController> implements SleepTimerController.UIHandler {

    /**
     * Preset durations are in milliseconds, for example 15 * 60 * 1000 = 900000; the 45-minute
     * value doubles as the fallback for unparsable input.
     */
    private static final int DEFAULT_MINUTES_15 = 900000;
    private static final int DEFAULT_MINUTES_30 = 1800000;
    private static final int DEFAULT_MINUTES_45 = 2700000;
    private static final int DEFAULT_MINUTES_60 = 3600000;

    /**
     * Holds the four preset buttons so renderTimerState can enable or disable them in one loop.
     */
    private final List<Button> timeButtons = new ArrayList<>(4);

    TextView minutes;
    Button minutes15Button;
    Button minutes30Button;
    Button minutes45Button;
    Button minutes60Button;
    CircularSeekBar circularSeekBar;
    EditText txtTime;
    Button playPauseButton;
    TextView talkbackTimeLabel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        finishLayout();
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Emptied here because finishLayout adds the buttons again on the next onViewCreated;
        // without this the list would collect stale buttons from old views.
        timeButtons.clear();
    }

    protected void setTime15m() {
        setTime(DEFAULT_MINUTES_15);
    }

    protected void setTime30m() {
        setTime(DEFAULT_MINUTES_30);
    }

    protected void setTime45m() {
        setTime(DEFAULT_MINUTES_45);
    }

    protected void setTime60m() {
        setTime(DEFAULT_MINUTES_60);
    }

    protected void toggleTimer() {
        controller.togglePlayState();
    }

    /**
     * Relies on the view fields already being assigned by bindViews, since it dereferences
     * minutes, txtTime and circularSeekBar directly.
     */
    private void finishLayout() {
        minutes.setVisibility(getContext().getResources().getBoolean(R.bool.show_sleeptimer_minutes_text) ? View.VISIBLE : View.GONE);

        txtTime.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                try {
                    // Typed text is whole minutes, converted to milliseconds: "20" gives 20 * 60 *
                    // 1000 = 1200000. Empty or non-numeric text throws and falls back to 45
                    // minutes.
                    controller.setTime(Long.parseLong(txtTime.getText().toString()) * 60 * 1000);
                } catch (NumberFormatException ex) {
                    controller.setTime(DEFAULT_MINUTES_45);
                }

                // Dropping focus matters because renderTime only rewrites the field while it is
                // unfocused.
                hideSoftKeyboard();
                txtTime.clearFocus();
            }

            // Returning false lets the key event continue to the default handling, even for Enter.
            return false;
        });

        txtTime.addTextChangedListener(new TextWatcher() {

            // Runs after every change to the text, so the controller follows the field as it is
            // typed, with the same 45-minute fallback for empty or invalid text.
            public void afterTextChanged(Editable s) {
                try {
                    controller.setTime(Long.parseLong(txtTime.getText().toString()) * 60 * 1000);
                } catch (NumberFormatException ex) {
                    controller.setTime(DEFAULT_MINUTES_45);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
                // Only user drags are forwarded; progress set by renderTime comes back with
                // fromUser false and is ignored, avoiding a loop.
                if(fromUser) {
                    // Seek bar progress is in minutes, the same unit renderTime sets it in. Values
                    // below 1 are raised to 1, so dragging never sets less than one minute; 2.6
                    // rounds to 3, giving 180000 ms.
                    float actualProgress = progress < 1 ? 1 : progress;
                    controller.setTime(Math.round(actualProgress) * 1000 * 60);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                // Clearing focus when a drag starts lets renderTime update the text field while
                // the user drags.
                clearInputFocus();
            }
        });

        timeButtons.add(minutes15Button);
        timeButtons.add(minutes30Button);
        timeButtons.add(minutes45Button);
        timeButtons.add(minutes60Button);
    }

    private void hideSoftKeyboard() {
        Activity activity = getActivity();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();

        if (focusedView != null && imm != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    private void clearInputFocus() {
        hideSoftKeyboard();
        txtTime.clearFocus();
    }

    /**
     * A preset both sets the duration and toggles the play state. The preset buttons are enabled
     * only while the state is STOPPED, so the toggle always starts from a stopped timer.
     */
    private void setTime(long time) {
        clearInputFocus();
        controller.setTime(time);
        toggleTimer();
    }

    @Override
    protected SleepTimerController createController() {
        return new SleepTimerController(this);
    }

    @Override
    protected void bindViews(View view) {
        minutes = view.findViewById(R.id.textview_minutes);
        minutes15Button = view.findViewById(R.id.button_15_minutes);
        minutes30Button = view.findViewById(R.id.button_30_minutes);
        minutes45Button = view.findViewById(R.id.button_45_minutes);
        minutes60Button = view.findViewById(R.id.button_60_minutes);
        circularSeekBar = view.findViewById(R.id.seekBarCircular_time);
        txtTime = view.findViewById(R.id.editText_time);
        talkbackTimeLabel = view.findViewById(R.id.textview_talkback);
        playPauseButton = view.findViewById(R.id.button_play_stop);

        minutes15Button.setOnClickListener(view1 -> setTime15m());
        minutes30Button.setOnClickListener(view1 -> setTime30m());
        minutes45Button.setOnClickListener(view1 -> setTime45m());
        minutes60Button.setOnClickListener(view1 -> setTime60m());

        playPauseButton.setOnClickListener(view1 -> toggleTimer());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_sleeptimer;
    }

    @Override
    public void renderTime(long time, boolean updateInputField) {
        // Converts milliseconds to minutes for the seek bar: 90000 ms gives 1.5.
        float percentage = time / (60f * 1000);
        circularSeekBar.setProgress(percentage);

        // The field is left alone while it has focus so the controller's updates never overwrite
        // what the user is typing.
        if(!txtTime.hasFocus()) {
            int fullMinutes = (int) (time / (60 * 1000));
            if(updateInputField) {
                int seconds = (int) (time / 1000 % 60);

                // Minutes followed by two-digit seconds: 125000 ms gives 2 and 5, so "205"; 45000
                // ms gives "045". The %d part is at least one character, so the text is always at
                // least three long and the span range below is valid.
                String timeToShow = String.format(Locale.getDefault(), "%d%02d", fullMinutes, seconds);
                // Under a full minute only seconds are announced, so TalkBack does not read a zero
                // minutes count.
                String accessibilityString = fullMinutes > 0 ? getString(R.string.sleeptimer_talkback_label_minutes_seconds, fullMinutes, seconds) : getString(R.string.sleeptimer_talkback_label_seconds, seconds);

                TopAlignSuperscriptSpan top = new TopAlignSuperscriptSpan(0.35f);
                SpannableString spannableString = new SpannableString(timeToShow);

                // Raises the last two characters, the seconds, as a top-aligned superscript at
                // 0.35 scale.
                spannableString.setSpan(top, timeToShow.length() - 2, timeToShow.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                txtTime.setText(spannableString);

                talkbackTimeLabel.setContentDescription(accessibilityString);
            } else {
                String accessibilityString = String.valueOf(fullMinutes);

                txtTime.setText(accessibilityString);
                // The delegate makes TalkBack read the bare number through the minutes label,
                // using whatever text the field holds when the node is built.
                ViewCompat.setAccessibilityDelegate(txtTime, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setText(getString(R.string.sleeptimer_talkback_label_minutes, txtTime.getText().toString()));
                    }
                });
            }
        }
    }

    @Override
    public void renderTimerState(SleepTimerController.State state) {
        // Every editing control is active only in STOPPED; in any other state input is locked and
        // the talkback label takes over announcing the time.
        boolean hasStopped = state == SleepTimerController.State.STOPPED;
        circularSeekBar.setEnabled(hasStopped);
        circularSeekBar.setPointerColor(hasStopped ? ContextCompat.getColor(getContext(), R.color.colorPrimaryDark) : Color.TRANSPARENT);

        txtTime.setFocusable(hasStopped);
        txtTime.setFocusableInTouchMode(hasStopped);

        // The field and the talkback label swap accessibility visibility, so exactly one of them
        // is exposed in each state.
        txtTime.setImportantForAccessibility(hasStopped ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        talkbackTimeLabel.setImportantForAccessibility(hasStopped ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        for (Button button : timeButtons) {
            button.setImportantForAccessibility(hasStopped ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            button.setEnabled(hasStopped);
        }

        playPauseButton.setText(hasStopped ? R.string.sleeptimer_action_start : R.string.sleeptimer_action_stop);
        // While stopped, input is capped at three digits, up to 999 minutes; the running display
        // needs room for minutes plus two seconds digits, hence six.
        txtTime.setFilters(new InputFilter[] { new InputFilter.LengthFilter(hasStopped ? 3 : 6) });
    }

}
