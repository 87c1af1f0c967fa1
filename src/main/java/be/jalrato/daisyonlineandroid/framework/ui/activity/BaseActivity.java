/*
 * Base activity that sets up an edge-to-edge layout, swaps full-screen fragments into a single
 * container and opens or closes dialog fragments, each looked up by its class's simple name as
 * tag. onCreate first handles state restored into a fresh process, then a subclass launch check,
 * then layout, insets, the initial fragment and the subclass onCreate hook. Back presses go to the
 * fragments from last to first before the default behaviour. Subclasses customise it by overriding
 * the layout, initial fragment, launch check and bottom-insets hooks.
 */
package be.jalrato.daisyonlineandroid.framework.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.misc.NavigationHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.ListIterator;

import static androidx.fragment.app.DialogFragment.STYLE_NORMAL;
import static androidx.fragment.app.DialogFragment.STYLE_NO_FRAME;
import static androidx.fragment.app.DialogFragment.STYLE_NO_INPUT;
import static androidx.fragment.app.DialogFragment.STYLE_NO_TITLE;
import static be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil.notNull;

public abstract class BaseActivity extends AppCompatActivity implements NavigationHandler {

    /**
     * Static, so it stays true only until the first onCreate in a process. It is shared by every
     * BaseActivity subclass.
     */
    public static boolean isFirstOnCreateInvocation = true;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state combined with a still-true flag means the process started fresh while
        // restoring an activity. The app is then restarted from its launch intent, and the whole
        // task is finished, instead of rebuilding this activity.
        if (savedInstanceState != null && isFirstOnCreateInvocation) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            finishAffinity();
        } else if (!preLaunchCheckSuccess()) {
            finish();
        } else {
            setContentView(getLayoutResource());

            // With decor fitting disabled the content draws behind the system bars, so the
            // listener below pads the decor view by the bar insets. The bottom padding is 0 when
            // handleBottomInsets returns false.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().getDecorView().setBackgroundColor(getColor(R.color.statusBarColor));
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(systemBars.left, systemBars.top, systemBars.right,
                        handleBottomInsets() ? systemBars.bottom : 0);
                return insets;
            });

            fragmentManager = getSupportFragmentManager();

            // Only on a fresh start; after restoration the fragment manager has already re-created
            // the fragments.
            if (savedInstanceState == null) {
                Class<? extends BaseFragment> fragment = getInitialFragment();
                if (notNull(fragment))
                    goTo(fragment);
            }

            // The subclass hook runs after the fragment manager is assigned and the initial
            // fragment is committed.
            onCreate();
        }

        // Cleared on every path, including relaunch and finish, so later onCreate calls in this
        // process skip the relaunch branch.
        isFirstOnCreateInvocation = false;
    }

    @Override
    public void goTo(Class<? extends BaseFragment> fragment, String tag) {
        setFragment(fragment, tag);
    }

    public void goTo(Class<? extends BaseFragment> fragment) {
        goTo(fragment, null);
    }

    public void show(Class<? extends BaseDialogFragment> fragment, @DialogStyle int style, @StyleRes int theme) {
        show(fragment, style, theme, null);
    }

    /**
     * If a dialog with this tag is already present, the method returns without changes, so
     * repeated calls don't stack copies. Otherwise the class is instantiated reflectively, which
     * needs an accessible no-argument constructor. The style and theme are applied, the listener
     * is attached, and the dialog is committed with no container.
     */
    public void show(Class<? extends BaseDialogFragment> fragmentClass,
                     @DialogStyle int style,
                     @StyleRes int theme,
                     DialogInterface.OnDismissListener onDismissListener) {
        String tag = fragmentClass.getSimpleName();

        BaseDialogFragment fragment = (BaseDialogFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
                fragment.setStyle(style, theme);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Can't instantiate " + tag);
            }
        } else {
            return;
        }

        fragment.setOnDismissListener(onDismissListener);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(fragment, tag);
        fragmentTransaction.commit();
    }

    public void show(Class<? extends BaseDialogFragment> fragment, @StyleRes int theme) {
        // A style of 0 is DialogFragment.STYLE_NORMAL.
        show(fragment, 0, theme, null);
    }

    public void show(Class<? extends BaseDialogFragment> fragment, @StyleRes int theme, DialogInterface.OnDismissListener onDismissListener) {
        show(fragment, 0, theme, onDismissListener);
    }

    public void show(Class<? extends BaseDialogFragment> fragment, DialogInterface.OnDismissListener onDismissListener) {
        show(fragment, 0, R.style.AppTheme_Dialog_Fragment, onDismissListener);
    }

    public void show(Class<? extends BaseDialogFragment> fragment) {
        show(fragment, 0, R.style.AppTheme_Dialog_Fragment);
    }

    /**
     * Does nothing when no dialog with the class's simple-name tag is present.
     */
    public void hide(Class<? extends BaseDialogFragment> fragmentClass) {
        String tag = fragmentClass.getSimpleName();

        BaseDialogFragment fragment = (BaseDialogFragment) fragmentManager.findFragmentByTag(tag);
        if (notNull(fragment))
            fragment.dismiss();
    }

    /**
     * Calls the superclass directly, so fragments don't get the chance to consume the back press
     * first.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }

    /**
     * clearTask starts the activity in a new task after clearing the existing one. reorderToFront
     * brings an existing instance to the front instead of creating another.
     */
    @Override
    public void launch(Class<? extends AppCompatActivity> clazz, boolean clearTask, boolean reorderToFront) {
        Intent intent = new Intent(this, clazz);

        if (clearTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (reorderToFront)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    public void launch(Class<? extends AppCompatActivity> clazz, boolean clearTask) {
        launch(clazz, clearTask, false);
    }

    public void launch(Class<? extends AppCompatActivity> clazz) {
        launch(clazz, false);
    }

    /**
     * Fragments are offered the press from the end of the manager's list backwards. The first
     * BaseFragment returning true consumes it; if none does, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragmentList = fragmentManager.getFragments();

        for (ListIterator<Fragment> iterator = fragmentList.listIterator(fragmentList.size()); iterator.hasPrevious(); ) {
            Fragment fragment = iterator.previous();
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed())
                return;
        }

        super.onBackPressed();
    }

    protected int getLayoutResource() {
        return R.layout.activity_base;
    }

    protected void onCreate() {
        // To be overridden
    }

    /**
     * Returning false makes onCreate finish the activity before any UI is built.
     */
    protected boolean preLaunchCheckSuccess() {
        return true;
    }

    protected boolean isNightMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * An existing fragment with the same tag is reused rather than recreated. The fragment
     * replaces whatever is in the container. A back-stack entry is recorded only when a back-stack
     * tag is given, so goTo(fragment) leaves no entry to pop.
     */
    private void setFragment(Class<? extends BaseFragment> fragment, String backStackTag) {
        String tag = fragment.getSimpleName();

        BaseFragment f = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            try {
                f = fragment.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Can't instantiate " + tag);
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, f, tag);
        if (notNull(backStackTag))
            fragmentTransaction.addToBackStack(backStackTag);
        fragmentTransaction.commit();
    }

    /**
     * Null means onCreate shows no fragment at start.
     */
    protected Class<? extends BaseFragment> getInitialFragment() {
        return null;
    }

    /**
     * Returning false drops the bottom padding, letting content draw under the navigation bar.
     */
    public boolean handleBottomInsets() {
        return true;
    }

    /**
     * Source-only annotation limiting style arguments to the four DialogFragment style constants
     * for lint checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STYLE_NORMAL, STYLE_NO_TITLE, STYLE_NO_FRAME, STYLE_NO_INPUT})
    private @interface DialogStyle {
    }
}
