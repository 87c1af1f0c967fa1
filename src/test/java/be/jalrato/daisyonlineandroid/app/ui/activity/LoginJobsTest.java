/*
 * Drives LoginActivity through Robolectric after a stored server has been put in the cache as the
 * selected one, then checks where the login leads and what it leaves behind. setUp puts the first
 * stored Server under Key.SELECTED_SERVER for the login screen to read, and tearDown removes it
 * before StandIns.stop so it does not carry into the next test. Each test fills the form through
 * submit and reads error dialogs through message, a helper that OpenIdLoginJobsTest also calls.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging on with user name and password on LoginActivity, as ServerSelectActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Application context, used for string resources and to find the database file on disk.
     */
    private Context context;

    @Before
    public void setUp() {
        StandIns.startFresh();
        context = RuntimeEnvironment.getApplication();
        // Takes element 0, so the fresh database must hold at least one server or setUp throws
        // IndexOutOfBoundsException.
        Cache.put(Key.SELECTED_SERVER, DatabaseManager.getInstance().queryAll(Server.class).get(0));
    }

    @After
    public void tearDown() {
        Cache.remove(Key.SELECTED_SERVER);
        StandIns.stop();
    }

    @Test
    public void loginGoesToMainAndSavesTheUserWithEncryptedPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "demo", "demo", true);

        // The session must carry a cookie from the logon. The user read back through
        // DatabaseManager has the typed password, but the raw column read from the SQLite file
        // must differ from it, so the database keeps the password in another form than the typed
        // text.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        Session session = SessionManager.getInstance().getCurrent();
        assertNotNull(session.getCookie());
        BasicUser saved = DatabaseManager.getInstance().queryById(BasicUser.class, session.getUser().getId());
        assertEquals("demo", saved.getPassword());
        // Opens the database file read-only beside the app's own connection; try-with-resources
        // closes the cursor and then the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(Constant.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT password FROM user WHERE id = ?", new String[]{saved.getId()})) {
            row.moveToFirst();
            assertNotEquals("demo", row.getString(0));
        }
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "demo", "wrong", true);

        // The error dialog appears only after the failed request, so the test idles until one
        // exists instead of checking right after the click.
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(context.getString(R.string.error_login_failed), message(ShadowDialog.getLatestDialog()));
        assertNull(SessionManager.getInstance().getCurrent());
        // After the failure no session exists and the login button is enabled again, so the user
        // can try once more.
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
    }

    @Test
    public void emptyFieldsAndUnacceptedEulaAreRefusedBeforeAnyRequest() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty user name with the EULA accepted: only the username field gets the
        // required-field error and the password field has none, so each field is checked on its
        // own.
        submit(login, "", "demo", true);
        assertEquals(context.getString(R.string.error_field_required),
                ((TextInputLayout) login.findViewById(R.id.textinputlayout_username)).getError().toString());
        assertNull(((TextInputLayout) login.findViewById(R.id.textinputlayout_password)).getError());

        Thread.sleep(300); // the login button lets one press through per 250 ms
        // Both fields filled but the EULA unticked: the earlier field error is cleared and the
        // refusal comes as a dialog instead, and still no session is made.
        submit(login, "demo", "demo", false);
        assertNull(((TextInputLayout) login.findViewById(R.id.textinputlayout_username)).getError());
        assertEquals(context.getString(R.string.error_eula_not_accepted), message(ShadowDialog.getLatestDialog()));
        assertNull(SessionManager.getInstance().getCurrent());
    }

    /**
     * Sets both fields and the EULA box as asked, always ticks stay-logged-in, then clicks login;
     * callers that need the outcome wait with StandIns.idleUntil or nextStarted.
     */
    static void submit(LoginActivity login, String user, String password, boolean acceptEula) {
        ((EditText) login.findViewById(R.id.edittext_username)).setText(user);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox_accept_eula)).setChecked(acceptEula);
        ((CheckBox) login.findViewById(R.id.checkbox_stay_logged_in)).setChecked(true);
        login.findViewById(R.id.button_login).performClick();
    }

    /**
     * Reads the text of the dialog's standard android.R.id.message view; a dialog without that
     * view gives a NullPointerException.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
