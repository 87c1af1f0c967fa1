/*
 * Shows a progress screen while PreparationController decides where the app goes next, then opens
 * the main, server select, login or onboarding activity, passing true as the second argument to
 * launch. The controller starts in onViewCreated and calls back through renderProgress and the
 * navigation methods.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.PreparationController;
import be.jalrato.daisyonlineandroid.app.ui.activity.LoginActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.ServerSelectActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionFragment;

/**
 * Preparation fragment that shows a progress bar and redirects to the next screen
 */
public class PreparationFragment extends PermissionFragment<PreparationController> implements PreparationController.UIHandler {
    protected ProgressBar progressBar;
    protected TextView statusText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started after the base view setup so the controller's callbacks find the progress views
        // already bound.
        this.controller.initialize();
    }

    @Override
    protected PreparationController createController() {
        return new PreparationController(this, getContext());
    }

    @Override
    protected void bindViews(View view) {
        this.progressBar = view.findViewById(R.id.progressbar_unzipper);
        this.statusText = view.findViewById(R.id.textview_status);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_preparation;
    }

    @Override
    public void renderMain() {
        launch(MainActivity.class, true);
    }

    @Override
    public void renderServerSelect() {
        launch(ServerSelectActivity.class, true);
    }

    @Override
    public void renderLogin() {
        launch(LoginActivity.class, true);
    }

    @Override
    public void renderOnboarding() {
        launch(OnBoardingActivity.class, true);
    }

    @Override
    public void renderProgress() {
        // The bar and the status text stay at their layout visibility until the controller asks
        // for progress, and then both are shown together.
        this.progressBar.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
    }
}
