/*
 * Feedback form whose controller fills the fields, checks input and reports the outcome back
 * through the render callbacks. The submit button passes the CC address, the message and the
 * system-info toggle to sendData. While a send is running the button is swapped for a progress
 * bar. Results come back as field errors or as a message dialog. Closing the success dialog calls
 * the controller's dismiss, and renderDismiss navigates back.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.feedback.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.feedback.base.FeedBackController;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FeedBackFragment extends BaseFragment<FeedBackController> implements FeedBackController.UIHandler, DialogInterface.OnDismissListener {

    public TextInputLayout title;
    public TextInputLayout cc;
    public MaterialButton submitBtn;
    public ProgressBar progressBar;
    public TextInputLayout systeminfo;
    public TextInputLayout message;
    public SwitchCompat sendInfoToggle;
    /**
     * Holds the current message dialog so that onDismiss can be linked to it and onDestroyView can
     * close it.
     */
    private AlertDialog dialog;

    public FeedBackFragment() {}

    @Override
    protected FeedBackController createController() {
        return new FeedBackController(this);
    }

    @Override
    protected void bindViews(@NonNull View view) {
        title = view.findViewById(R.id.feedback_title);
        cc = view.findViewById(R.id.feedback_cc);
        systeminfo = view.findViewById(R.id.feedback_systeminfo);
        sendInfoToggle = view.findViewById(R.id.feedback_info_toggle);
        message = view.findViewById(R.id.feedback_message);
        submitBtn = view.findViewById(R.id.btn_submit);
        progressBar = view.findViewById(R.id.progressBar);

        submitBtn.setOnClickListener(v -> submit());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_app_feedback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the controller only after the view is set up, because its callbacks write into
        // the bound fields.
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open dialog along with the view and drops the reference to it.
        Dialogs.dismiss(dialog);
        dialog = null;
    }

    @Override
    public void renderFeedbackData(@NonNull FeedBackController.FeedbackData data) {
        // An empty title hides its field, but the text is still set so the field stays in sync
        // with the data.
        if(TextUtils.isEmpty(data.getTitle())) title.setVisibility(View.GONE);
        title.getEditText().setText(data.getTitle());
        cc.getEditText().setText(data.getMailCC());
        systeminfo.getEditText().setText(data.getDeviceDetails());
        // The toggle always starts off whatever the data holds, so device details are sent only if
        // the user turns it on.
        sendInfoToggle.setChecked(false); // Default false
        message.getEditText().setText(data.getMessage());
    }

    @Override
    public void renderLoading(boolean loading) {
        submitBtn.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderIncorrectEmail() {
        cc.setError(getString(R.string.feedback_incorrect_email));
    }

    @Override
    public void renderEmptyMessage() {
        message.setError(getString(R.string.feedback_message_empty));
    }

    @Override
    public void renderMessageSent() {
        dialog = Dialogs.message(getContext(), R.string.feedback_sent);
        // Only the success dialog gets this listener, so closing it runs onDismiss; closing the
        // error dialog leaves the user on the form.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void renderError() {
        dialog = Dialogs.message(getContext(), R.string.feedback_error);
        dialog.show();
    }

    @Override
    public void renderDismiss() {
        // Navigates back only while the fragment is attached; getActivity returns null once it is
        // detached.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.goBack();
        }
    }

    /**
     * The title and system-info fields are shown but not passed; the controller gets only the CC
     * address, the message and whether to include device info.
     */
    public void submit() {
        controller.sendData(
                cc.getEditText().getText().toString(),
                message.getEditText().getText().toString(),
                sendInfoToggle.isChecked()
        );
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        controller.dismiss();
    }
}
