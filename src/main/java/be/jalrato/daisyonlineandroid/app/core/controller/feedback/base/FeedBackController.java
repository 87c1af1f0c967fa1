package be.jalrato.daisyonlineandroid.app.core.controller.feedback.base;

import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * This controller acts as a base to for any feedback process used in the client app
 *
 * It includes the feedbackData that will be used to send the feedback on Daisy Online's end
 * Errors, loading and other kind of events only get handled on the app's end.
 */
public class FeedBackController extends DisposableController {
    private final UIHandler uiHandler;

    private final FeedbackData feedbackData = new FeedbackData();
    private boolean initialized;

    public FeedBackController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    private void init() {

    }

    @Override
    protected void stop() {
        super.stop();
        uiHandler.renderLoading(false);
    }

    /**
     * Fills title and contentId from the cached content on the first call only; later calls render
     * nothing.
     */
    public void initialize() {
        // only once
        if (!initialized) {
            final Content content = (Content) Cache.get(Key.FEEDBACK_CONTENT);

            // not every feedback is required to have a content object
            if (content != null) {
                feedbackData.title = content.getTitle();
                feedbackData.contentId = content.getContentId();
            } else {
                // Empty strings rather than null, because Gson leaves out null fields by default
                // and both keys should appear in the JSON.
                feedbackData.contentId = "";
                feedbackData.title = "";
            }

            uiHandler.renderFeedbackData(feedbackData);
        }
        initialized = true;
    }

    /**
     * Fields are stored before validation, so a rejected submit still keeps cc and message.
     */
    public void sendData(String cc, String message, boolean includeDeviceDetails) {
        // set up feedback object
        if (!includeDeviceDetails) {
            // deviceDetails is set again on every send, so it follows the current choice.
            feedbackData.deviceDetails = "";
        } else {
            feedbackData.deviceDetails = Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        }
        feedbackData.mailCC = cc;
        feedbackData.message = message;

        // validate email
        if (!TextUtils.isEmpty(cc) && !Patterns.EMAIL_ADDRESS.matcher(cc).matches()) {
            uiHandler.renderIncorrectEmail();
            return;
        }

        if (TextUtils.isEmpty(message)) {
            uiHandler.renderEmptyMessage();
            return;
        }

        // Loading is turned off on success, on error, and in stop().
        uiHandler.renderLoading(true);

        // Tied to the composite so the request is disposed with the controller.
        DisposableUtil.addToComposite(
                ServiceManager.getInstance().submitFeedback(SessionManager.getInstance().getCurrent(), new Gson().toJson(feedbackData))
                , getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    uiHandler.renderLoading(false);
                    uiHandler.renderMessageSent();

                }, throwable -> {
                    uiHandler.renderLoading(false);
                    uiHandler.renderError();
                });
    }

    public void dismiss() {
        uiHandler.renderDismiss();
    }

    public interface UIHandler {
        void renderLoading(boolean show);

        void renderFeedbackData(FeedbackData data);

        void renderEmptyMessage();

        void renderMessageSent();

        void renderError();

        void renderIncorrectEmail();

        void renderDismiss();
    }

    /**
     * Serialized whole with Gson as the feedback payload, so field names become JSON keys.
     */
    public static class FeedbackData {
        // init summary fields from content if available
        private String contentId;
        private String title;

        /**
         * Sent as-is with every feedback; it is not read from the build.
         */
        private final String appVersion = "5.12.15";
        // client adds this to the object
        private String deviceDetails = android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE;

        // user input
        private String message;
        private String mailCC;

        public String getContentId() {
            return contentId;
        }

        public String getTitle() {
            return title;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getDeviceDetails() {
            return deviceDetails;
        }

        public String getMessage() {
            return message;
        }

        public String getMailCC() {
            return mailCC;
        }
    }
}
