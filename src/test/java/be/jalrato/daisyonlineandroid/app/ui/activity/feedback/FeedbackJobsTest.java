/*
 * Fills in and submits AppFeedBackActivity and ContentFeedBackActivity after logging in, then
 * waits for the latest shown dialog and checks that its message is feedback_sent. The book variant
 * needs a Content under Key.FEEDBACK_CONTENT before the activity is built, since the screen fills
 * its title field from it. The validation test checks the error set on each TextInputLayout and
 * that no dialog ever appeared.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Feedback on the app (drawer) and on a book (a book's menu), sent to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    private Session session;

    @Before
    public void setUp() {
        StandIns.startFresh();
        session = StandIns.logIn();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private static void type(Activity activity, int field, String text) {
        TextInputLayout layout = activity.findViewById(field);
        // Sets the text on the EditText inside the layout, leaving it as typing would.
        layout.getEditText().setText(text);
    }

    private static void waitForSentMessage(Activity activity) {
        // The latest dialog is polled rather than read once, because the sent message appears only
        // after the submission has run.
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.feedback_sent), message.getText().toString());
    }

    @Test
    public void appFeedbackIsSentAndTheAnswerShown() {
        AppFeedBackActivity activity = Robolectric.buildActivity(AppFeedBackActivity.class).setup().get();
        // App feedback hides the title field, while book feedback shows it filled with the book's
        // title.
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_title).getVisibility());

        type(activity, R.id.feedback_message, "The player is easy to use.");
        activity.findViewById(R.id.btn_submit).performClick();

        waitForSentMessage(activity);
    }

    @Test
    public void bookFeedbackNamesTheBookAndIsSent() {
        // As the bookshelf's "feedback" menu entry does before it opens the screen.
        Cache.put(Key.FEEDBACK_CONTENT, new Content("lighthouse-keeper", "The Lighthouse Keeper", session.getUser()));
        ContentFeedBackActivity activity = Robolectric.buildActivity(ContentFeedBackActivity.class).setup().get();
        TextInputLayout title = activity.findViewById(R.id.feedback_title);
        assertEquals("The Lighthouse Keeper", title.getEditText().getText().toString());

        type(activity, R.id.feedback_message, "Chapter two skips.");
        activity.findViewById(R.id.btn_submit).performClick();

        waitForSentMessage(activity);
    }

    @Test
    public void aBadCopyAddressOrAnEmptyMessageIsRefusedBeforeSending() {
        AppFeedBackActivity activity = Robolectric.buildActivity(AppFeedBackActivity.class).setup().get();
        TextInputLayout cc = activity.findViewById(R.id.feedback_cc);
        TextInputLayout message = activity.findViewById(R.id.feedback_message);

        type(activity, R.id.feedback_cc, "not an address");
        type(activity, R.id.feedback_message, "Hello");
        activity.findViewById(R.id.btn_submit).performClick();
        // An invalid copy address is refused even when a message is present, and the error is set
        // on the cc layout.
        assertEquals(activity.getString(R.string.feedback_incorrect_email), cc.getError().toString());

        type(activity, R.id.feedback_cc, "me@example.org");
        // With a valid address and an empty message, the refusal moves to the message field
        // instead.
        type(activity, R.id.feedback_message, "");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.feedback_message_empty), message.getError().toString());

        // Neither refused submit showed a dialog, so the feedback_sent message never appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
