/*
 * Presents the reader's table of contents as swipeable tabs under a toolbar, with a
 * ReaderNavigationController deciding which tabs exist and which one is shown. onCreate creates
 * the controller and registers it as a lifecycle observer before finishLayout wires the views.
 * initialize runs last, so the render callbacks find the adapter and tab layout ready. Tab
 * selections go to the controller through setTab. The controller answers by adding tabs, moving
 * the pager or opening the bookmark editing dialog.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ReaderNavigationController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.factory.ReaderNavigationTabFactory;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.EditBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ReaderNavigationActivity extends AltAppBarActivity implements ReaderNavigationController.UIHandler {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;

    private TabAdapter<ReaderNavigation> tabAdapter;
    private ReaderNavigationController controller;

    @Override
    protected void onCreate() {
        super.onCreate();
        controller = new ReaderNavigationController(this);
        getLifecycle().addObserver(controller);
        finishLayout();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_navigation;
    }

    @Override
    protected int getTitleResource() {
        return R.string.table_of_content_text;
    }

    private void finishLayout() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tablayout);
        // Makes the toolbar from the layout act as this activity's action bar.
        setSupportActionBar(toolbar);
        tabAdapter = new TabAdapter<>(getSupportFragmentManager(),new ReaderNavigationTabFactory());
        viewPager.setAdapter(tabAdapter);
        // Swipes on the pager select the matching tab in the tab layout.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Because the page listener selects tabs, swipes also end up here. For example, a swipe to
        // page 2 selects tab 2 and calls setTab(2). A tap moves the pager only when the controller
        // answers with renderTab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                controller.setTab(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        controller.initialize();
    }

    private void setTabs(List<Tab<ReaderNavigation>> tabs) {
        for (Tab<ReaderNavigation> tab : tabs) {
            TabLayout.Tab tabItem = tabLayout.newTab().setText(tab.titleRes);
            // An iconRes of 0 means no icon, so the tab keeps its title alone.
            if (tab.iconRes != 0) tabItem.setIcon(tab.iconRes);
            tabLayout.addTab(tabItem);
        }
        // The adapter receives the same list that built the tabs, so tab index and page index
        // match.
        tabAdapter.setTabs(tabs);
    }

    /* ----------- MVP Controller ------------ */

    @Override
    public void renderTabs(List<Tab<ReaderNavigation>> tabs) {
        setTabs(tabs);
    }

    @Override
    public void renderTab(int position, Tab<ReaderNavigation> tab) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void renderEditBookmark() {
        // Opens the dialog by class and leaves creating it to the base activity.
        show(EditBookmarkDialogFragment.class);
    }
}
