/*
 * Hosts a paged onboarding flow whose pages, tab strip and next/done button are driven by an
 * OnBoardingController that observes the activity's lifecycle. onCreate builds the controller and
 * then wires the views. The controller's initialize call comes last, so its render callbacks find
 * the pager, tab layout and adapter already in place. Swipes reach the controller through
 * updatePosition and button taps through onNextButtonClicked. The controller answers through the
 * render methods, which move the pager, relabel the button, go back or launch the next screen.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.OnBoardingController;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.core.factory.OnboardingTabFactory;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class OnBoardingActivity extends BaseActivity implements OnBoardingController.UIHandler {

    private OnBoardingController controller;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button statusButton;
    private TabAdapter<Onboarding> tabAdapter;

    @Override
    protected void onCreate() {
        super.onCreate();
        // Must be created before finishLayout, because the click and page listeners and the final
        // initialize call there all dereference controller.
        controller = new OnBoardingController(this);
        // As a lifecycle observer the controller receives this activity's lifecycle events without
        // the activity forwarding them by hand.
        getLifecycle().addObserver(controller);
        finishLayout();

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
    protected int getLayoutResource() {
        return R.layout.activity_onboarding;
    }

    private void finishLayout() {
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tablayout);
        statusButton = findViewById(R.id.button_next_done);
        // The button holds no state of its own; the controller decides whether a tap advances a
        // page or finishes onboarding.
        statusButton.setOnClickListener(view -> controller.onNextButtonClicked());
        tabAdapter = new TabAdapter<>(getSupportFragmentManager(), new OnboardingTabFactory());
        viewPager.setAdapter(tabAdapter);
        // Keeps the tab indicator in step with swipes on the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Reports each newly selected page index to the controller; scroll progress and scroll
        // state changes are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                controller.updatePosition(position);
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
        });
        // With autoRefresh set to true, the tab layout rebuilds its tabs from the adapter whenever
        // the adapter reports a data change.
        tabLayout.setupWithViewPager(viewPager, true);
        // Runs last so any render callback it triggers finds every view and the adapter already
        // assigned.
        controller.initialize();
    }

    /**
     * Adds one tab per entry, in list order, and then gives the same list to the adapter so pages
     * and tab labels line up by index.
     */
    private void setTabs(List<Tab<Onboarding>> tabs){
        for (Tab<Onboarding> tab : tabs) {
            TabLayout.Tab tabItem = tabLayout.newTab().setText(tab.titleRes);
            // An iconRes of 0 means the tab has no icon, so the tab shows its title only.
            if (tab.iconRes != 0) tabItem.setIcon(tab.iconRes);
            tabLayout.addTab(tabItem);
        }
        tabAdapter.setTabs(tabs);
    }

    /* ----------- MVP Controller ------------ */

    @Override
    public void renderTabs(List<Tab<Onboarding>> tabs) {
        setTabs( tabs);
    }

    @Override
    public void renderTab(int position, Tab<Onboarding> tab) {
        // Scrolls smoothly to the page; the page change listener then reports the new position
        // back to the controller through updatePosition.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void renderButton(boolean done) {
        // The visible text and the content description use the same string, so a screen reader
        // announces exactly what is shown: done_description when done is true, otherwise
        // next_description.
        statusButton.setText(done ? R.string.done_description : R.string.next_description);
        statusButton.setContentDescription(getString(done ? R.string.done_description : R.string.next_description));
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
    public void renderMain() {
        launch(MainActivity.class, true);
    }

    @Override
    public void renderBack() {
        // Hands the back request to the activity's standard back handling.
        onBackPressed();
    }

    /* --------------- End ----------------- */
}
