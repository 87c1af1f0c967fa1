/*
 * Tabbed navigation screen whose pages come from TelnetroNavigationTabFactory through a ViewPager.
 * The activity only renders. TelnetroNavigationController, registered as a lifecycle observer,
 * decides which tabs exist and which one is current, and calls back through the UIHandler methods
 * to draw them. Tab selections are reported back to the controller by position.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.TelnetroNavigationController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.factory.TelnetroNavigationTabFactory;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.telnetro_bookmark.EditBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class TelnetroNavigationActivity extends AltAppBarActivity implements TelnetroNavigationController.UIHandler {

    private TelnetroNavigationController controller;
    private TabAdapter<ReaderNavigation> tabAdapter;

    /**
     * This toolbar field hides the protected one inherited from AltAppBarActivity; both are looked
     * up from the same id.
     */
    TabLayout tabLayout;
    Toolbar toolbar;
    ViewPager viewPager;

    @Override
    protected void onCreate() {
        // The parent sets up the toolbar, title and status bar first. The controller is created
        // and registered before finishLayout, because finishLayout calls into it.
        super.onCreate();
        controller = new TelnetroNavigationController(this);
        getLifecycle().addObserver(controller);
        finishLayout();
    }

    @Override
    protected int getLayoutResource() {
        // Replaces the alternate app bar layout, so this layout must provide the toolbar, pager
        // and tablayout ids.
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

        setSupportActionBar(toolbar);

        tabAdapter = new TabAdapter<>(getSupportFragmentManager(), new TelnetroNavigationTabFactory());
        viewPager.setAdapter(tabAdapter);
        // Swiping the pager selects the matching tab, and that selection in turn reaches
        // onTabSelected and the controller.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This listener does not move the pager itself; only swipes or renderTab change
                // the visible page.
                controller.setTab(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Not used
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Not used
            }
        };

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Called last, so any renderTabs or renderTab callback it triggers finds the views and
        // adapter already set.
        controller.initialize();
    }

    /**
     * Headers are appended to whatever the TabLayout already holds, in list order. The adapter
     * gets the same list, so header positions and page indexes match. An iconRes of 0 means no
     * icon.
     */
    private void setTabs(List<Tab<ReaderNavigation>> tabs) {
        for (Tab<ReaderNavigation> tab : tabs) {
            TabLayout.Tab tabItem = tabLayout.newTab().setText(tab.titleRes);
            if (tab.iconRes != 0) {
                tabItem.setIcon(tab.iconRes);
            }
            tabLayout.addTab(tabItem);
        }

        tabAdapter.setTabs(tabs);
    }

    @Override
    public void renderTabs(List<Tab<ReaderNavigation>> tabs) {
        setTabs(tabs);
    }

    @Override
    public void renderTab(int index, Tab<ReaderNavigation> tab) {
        // Only the index is used. The smooth scroll fires the page change listener, which then
        // selects the matching tab header.
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void renderEditBookmark() {
        // Opens the bookmark editing dialog through the inherited show helper.
        this.show(EditBookmarkDialogFragment.class);
    }
}
