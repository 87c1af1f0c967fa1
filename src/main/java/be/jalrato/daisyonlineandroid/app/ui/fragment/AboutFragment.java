/*
 * Shows the installed app's version name and build number on the about screen. The BaseFragment
 * hooks supply a controller, the fragment_about layout and the bound text views, and onViewCreated
 * then asks the controller to initialize. The render methods each look up the package info afresh
 * and leave their text untouched when that lookup fails.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.AboutController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class AboutFragment extends BaseFragment<AboutController> implements AboutController.UIHandler {
    /**
     * Filled in bindViews from the fragment_about layout and written only by the render methods.
     */
    protected TextView appVersion;
    protected TextView buildNumber;

    //////////////
    // Lifecycle
    //////////////

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        controller.initialize();
    }

    //////////////////////////////////////
    // Initialization (MVC pattern views & controllers setup)
    //////////////////////////////////////

    @Override
    protected AboutController createController() {
        return new AboutController(this);
    }

    @Override
    protected void bindViews(View root) {
        appVersion = root.findViewById(R.id.textView_app_version);
        buildNumber = root.findViewById(R.id.textView_build_number);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_about;
    }

    ////////////////
    // General info
    ///////////////

    private @Nullable PackageInfo getPackageInfo() {
        // Flag 0 requests no extra sections, which is enough for versionName and the version code.
        // If the lookup throws NameNotFoundException, it logs the trace and returns null, and both
        // callers skip their update on null.
        try {
            Context context = getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //////////
    // Events
    //////////

    // App info

    @Override
    public void renderAppVersion() {
        PackageInfo packageInfo = getPackageInfo();
        if(packageInfo != null) {
            appVersion.setText(getString(R.string.about_app_version, packageInfo.versionName));
        }
    }

    @Override
    public void renderBuildNumber() {
        PackageInfo packageInfo = getPackageInfo();
        if(packageInfo != null) {
            // PackageInfoCompat returns the long version code on every API level, falling back to
            // the int versionCode on older platforms.
            buildNumber.setText(getString(R.string.about_build_number, PackageInfoCompat.getLongVersionCode(packageInfo)));
        }
    }
}
