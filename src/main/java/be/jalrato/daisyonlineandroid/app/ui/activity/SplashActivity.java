/*
 * Shows the system splash screen while a SplashController decides where start-up should go, and
 * then replaces itself with the chosen activity. The controller receives the launching intent's
 * data and extras, is registered as a lifecycle observer and is initialized at once. It then calls
 * back into the render methods. These open the main screen, onboarding, preparation, login or
 * server selection, start an in-app update, or ask whether to restart after an update. Each
 * navigation starts the target and finishes this activity.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SplashController;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

public class SplashActivity extends AppCompatActivity implements SplashController.UIHandler {

    /**
     * Request code passed to startUpdateFlowForResult to tag the update request started from this
     * activity.
     */
    private final static int UPDATE_REQUEST_CODE = 1224;

    private SplashController controller;

    private AlertDialog errorDialog;
    /**
     * Kept so onDestroy can dismiss the dialog if it is still showing when the activity goes away.
     */
    private AlertDialog restartDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate so it takes over the launch
        // window.
        SplashScreen splashScreen = androidx.core.splashscreen.SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Because the condition always returns true, the splash stays on screen until this
        // activity is finished by start.
        splashScreen.setKeepOnScreenCondition(() -> true);

        // The controller is created and started on every create: a recreated activity's old
        // controller was disposed with it, so the start-up flow runs again.
        Intent intent = getIntent();
        controller = new SplashController(this, getApplicationContext(), getIntent().getData(), intent.getExtras());
        getLifecycle().addObserver(controller);
        controller.initialize();

        if ("anderslezen".equals("lydhor")) {
            final View decorView = getWindow().getDecorView();
            if (isNightMode()) {
                // Clear the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Set the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR flag.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and their references cleared, so no dialog outlives the
        // activity.
        Dialogs.dismiss(errorDialog, restartDialog);
        errorDialog = null;
        restartDialog = null;
    }

    protected boolean isNightMode() {
        // Keeps only the night bits of uiMode; only UI_MODE_NIGHT_YES gives true, so an undefined
        // night mode counts as day.
        final int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    private void start(Class<? extends BaseActivity> activityClass) {
        startActivity(new Intent(this, activityClass));
        // Finishing here takes the splash out of the back stack, so pressing back from the target
        // activity does not return to it.
        finish();
    }

    /* ----------- MVP Controller ------------ */

    @Override
    public void renderMain() {
        start(MainActivity.class);
    }

    @Override
    public void renderUpdateAvailable(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        try {
            Log.e("sensoupdate", "rendering update req");
            // A flexible update is requested; any exception from starting the flow is printed and
            // swallowed, so it does not crash start-up.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, SplashActivity.this, UPDATE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderUpdateReady() {
        // Confirming calls completeUpdate(true) and cancelling calls completeUpdate(false). The
        // dialog is stored so onDestroy can dismiss it.
        restartDialog = Dialogs.confirmation(this,
                    getString(R.string.title_update_restart_dialog),
                    getString(R.string.title_update_restart_text),
                    () -> controller.completeUpdate(true),
                    () -> controller.completeUpdate(false));
        restartDialog.show();
    }

    @Override
    public void renderOnboarding() {
        start(OnBoardingActivity.class);
    }

    @Override
    public void renderPreparation() {
        start(PreparationActivity.class);
    }

    @Override
    public void renderRestartLogin() {
        start(LoginActivity.class);
    }

    @Override
    public void renderRestartServerSelect() {
        start(ServerSelectActivity.class);
    }
}
