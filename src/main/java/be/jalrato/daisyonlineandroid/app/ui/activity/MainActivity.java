/*
 * Hosts the main screen: a navigation drawer whose header shows the current server and can expand
 * a list of active servers, and whose menu opens the app's other screens. A MainController,
 * created in onCreate and registered as a lifecycle observer, drives the screen through the
 * UIHandler render callbacks implemented here. Drawer menu clicks and header toggle changes are
 * passed back to that controller. The drawer menu is rebuilt from a MainController.MenuConfig: it
 * is emptied while the active server list is open and restored from the last stored config when
 * the list closes. Dialogs opened by render callbacks are kept in fields so they can be dismissed
 * when the activity stops or is destroyed.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.MainController;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.ui.activity.feedback.AppFeedBackActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.BookshelfFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.ActiveServerAdapter;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.annimon.stream.Stream;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements MainController.UIHandler, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Receives this activity as its UI handler and calls back into the render methods below.
     */
    private MainController controller;


    DrawerLayout drawer;
    NavigationView navigationView;
    ViewGroup dropDownMenu;
    RecyclerView recyclerView;
    Toolbar toolbar;


    private ToggleButton activeServerToggle;
    private ActiveServerAdapter adapter;
    private Menu navigationMenu;
    private ImageView serverLogo;
    private TextView serverName;
    private ActionBarDrawerToggle toggle;
    /**
     * Last non-null config passed to renderMenu. renderMenu(null) leaves it untouched, so
     * renderActiveServers can restore the full menu after the server list closes.
     */
    private MainController.MenuConfig menuConfig;


    /**
     * Pre-tinted arrow icons for the active server toggle: down while the list is closed, up while
     * it is open.
     */
    private Drawable dropDownArrow, dropUpArrow;

    /**
     * Kept so onStop and onDestroy can dismiss whichever dialog is still showing.
     */
    private AlertDialog errorDialog, optionsDialog, logoutDialog;

    @Override
    protected void onCreate() {
        super.onCreate();
        MainActivity myContext = this;
        // The activity is passed once as the UI callback target and once for its application
        // context.
        controller = new MainController(myContext, myContext.getApplicationContext());
        getLifecycle().addObserver(controller);
        // Views, listeners and the adapter are bound before finishLayout calls
        // controller.initialize(), so render callbacks made during initialization find non-null
        // fields.
        finishLayout();
        if ("libraryone".equals("librarytwo")) {
            View decor = getWindow().getDecorView();
            if (isNightMode()) {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a dialog window from outliving the activity. Clearing the fields
        // lets a later dismiss skip dialogs that are already gone.
        Dialogs.dismiss(errorDialog, optionsDialog, logoutDialog);
        this.logoutDialog = null;
        this.errorDialog = null;
        this.optionsDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dialogs.dismiss(errorDialog, optionsDialog, logoutDialog);
        this.logoutDialog = null;
        this.errorDialog = null;
        this.optionsDialog = null;
    }
    
    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return BookshelfFragment.class;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    /**
     * Marks the toolbar title as an accessibility heading by finding the decor view that displays
     * the title text.
     */
    private void attemptToSetTitleAsHeading(int titleResource) {
        try {
            View root = getWindow().getDecorView();
            ArrayList<View> titleViews = new ArrayList<>();
            // The title is located by its displayed text, so the first view matching the string is
            // used.
            root.findViewsWithText(titleViews, getString(titleResource), View.FIND_VIEWS_WITH_TEXT);
            TextView textView = (TextView) titleViews.get(0);
            ViewCompat.setAccessibilityDelegate(textView,new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        } catch (Exception e) { /* Safely ignore */}
    }

    private void finishLayout() {
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        dropDownMenu = findViewById(R.id.drop_down_menu);
        recyclerView = findViewById(R.id.recyclerview);

        // The add-provider button opens server selection through addServer.
        findViewById(R.id.button_add_provider).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                addServer();
            }
        });

        setSupportActionBar(toolbar);
        // Closing the drawer unchecks the header toggle. Through the checked-change listener
        // below, this tells the controller to collapse an open active server list.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                activeServerToggle.setChecked(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Stored in a field so getToggle can return it. syncState then draws the hamburger icon to
        // match the drawer's current open or closed state.
        this.toggle = toggle;
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationMenu = navigationView.getMenu();
        navigationView.setNavigationItemSelectedListener(this);


        // The server logo, name and active server toggle live in the first header view of the
        // navigation drawer.
        View headerView = navigationView.getHeaderView(0);
        serverLogo = headerView.findViewById(R.id.imageview_server_logo);
        serverName = headerView.findViewById(R.id.textview_server_name);
        activeServerToggle = headerView.findViewById(R.id.server_action_button);
        // The new checked value is ignored. Every change, whether from a user tap or from
        // setChecked in this class, asks the controller to toggle the active server list.
        activeServerToggle.setOnCheckedChangeListener((compoundButton, changed) -> {
            controller.toggleActiveServers();
        });

        adapter = new ActiveServerAdapter(controller);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        decorateActiveServerToggle();
        controller.initialize();
    }

    /**
     * Builds both arrow drawables once. Each is wrapped and mutated so tinting it does not change
     * other drawables loaded from the same resource. The down arrow is shown first because the
     * list starts closed.
     */
    private void decorateActiveServerToggle() {
        Resources resources = getResources();
        Resources.Theme theme = getTheme();

        dropDownArrow = DrawableCompat.wrap(VectorDrawableCompat.create(resources, R.drawable.ic_arrow_drop_down, theme)).mutate();
        dropUpArrow = DrawableCompat.wrap(VectorDrawableCompat.create(resources, R.drawable.ic_arrow_drop_up, theme)).mutate();

        DrawableCompat.setTint(dropDownArrow, ContextCompat.getColor(getBaseContext(), R.color.view_background));
        DrawableCompat.setTint(dropUpArrow, ContextCompat.getColor(getBaseContext(), R.color.view_background));

        activeServerToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownArrow, null);
    }

    /**
     * Used when only one server is active. INVISIBLE keeps the toggle's layout space, and the
     * plain server name label shows in its place.
     */
    private void disableActiveServerToggle() {
        this.activeServerToggle.setVisibility(View.INVISIBLE);
        this.serverName.setVisibility(View.VISIBLE);
    }

    public ActionBarDrawerToggle getToggle() {
        return toggle;
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first and only leaves the screen when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the quick bookshelf menu into a throwaway PopupMenu anchored to a detached view
     * just to count its items. It returns true only when that menu resource is empty.
     */
    @Override
    public boolean handleBottomInsets() {
        PopupMenu temp = new PopupMenu(this, new View(this));
        temp.inflate(R.menu.menu_bookshelf_quick);
        return temp.getMenu().size() == 0;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The controller is told about every selection before the drawer closes and the matching
        // screen or action starts.
        controller.navigationItemSelected(item);
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();

        if (id == R.id.nav_item_logout) {
            controller.requestLogout(this);
        } else if (id == R.id.nav_item_books) {
            controller.setServer("BOOK");
        } else if (id == R.id.nav_item_news_papers) {
            controller.setServer("NEWSPAPER");
        } else if (id == R.id.nav_item_local_books) {
            launch(LocalBookshelfActivity.class);
        } else if (id == R.id.nav_item_search) {
            launch(SearchActivity.class);
        } else if (id == R.id.nav_item_subscriptions) {
            launch(EditionsActivity.class);
        } else if (id == R.id.nav_item_announcements) {
            launch(AnnouncementActivity.class);
        } else if (id == R.id.nav_item_mostread) {
            launch(MostReadActivity.class);
        } else if (id == R.id.nav_item_browse) {
            launch(BrowseActivity.class);
        } else if (id == R.id.nav_item_wishlist) {
            launch(WishlistActivity.class);
        } else if (id == R.id.nav_item_reservationlist) {
            launch(ReservationsActivity.class);
        } else if (id == R.id.nav_item_content_discovery) {
            launch(ContentDiscoveryActivity.class);
        } else if (id == R.id.nav_item_manual) {
            controller.openManual();
        } else if (id == R.id.nav_item_settings) {
            // The settings type is stored in Cache before SettingsActivity is launched.
            Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.BOOKSHELF);
            launch(SettingsActivity.class);
        } else if (id == R.id.nav_item_sleep_timer) {
            launch(SleepTimerActivity.class);
        } else if (id == R.id.nav_personvernerklæring_link) {
            // The three link items each store a URL under Key.URL_TO_OPEN and then open
            // InternalWebViewActivity.
            Cache.put(Key.URL_TO_OPEN, "https://library.example/personvern/?appLayout");
            launch(InternalWebViewActivity.class);
        } else if (id == R.id.nav_Laneregler_link) {
            Cache.put(Key.URL_TO_OPEN, "https://uustatus.no/nb/erklaringer/publisert/cfd62f64-640c-4ea4-849c-0a7ea9b80379");
            launch(InternalWebViewActivity.class);
        } else if (id == R.id.nav_Hjelp_link) {
            Cache.put(Key.URL_TO_OPEN, "https://library.example/hjelp/?kategori=library-app&appLayout");
            launch(InternalWebViewActivity.class);
        } else if (id == R.id.nav_item_send_feedback) {
            launch(AppFeedBackActivity.class);
        } else {
            // Any menu id not matched above opens UnderConstructionActivity.
            launch(UnderConstructionActivity.class);
        }

        // Returning true tells NavigationView to show the item as selected.
        return true;
    }

    protected void addServer() {
        launch(ServerSelectActivity.class);
    }


    @Override
    public void renderServerInfo(Server server) {
        serverLogo.setImageResource(server.getLogo(this));
        activeServerToggle.setText(server.getName(this));
        serverName.setText(server.getName(this));
    }

    @Override
    public void renderSearch() {
        // Called by the controller to open search.
        launch(SearchActivity.class, false, true);
    }

    @Override
    public void renderTitle(int titleResource) {
        // Sets the title first so the text exists in the view tree before the heading lookup
        // searches for it.
        setTitle(titleResource);
        attemptToSetTitleAsHeading(titleResource);
    }

    @Override
    public void renderMenu(MainController.MenuConfig config) {
        // Always clears the menu. A null config leaves it empty, which is how renderActiveServers
        // hides the menu while the server list is showing.
        navigationMenu.clear();
        if (config != null) {
            // Inflating into the NavigationView fills the same Menu object held in navigationMenu,
            // so the findItem calls below see the new items.
            navigationView.inflateMenu(R.menu.menu_main);
            // When newspapers are disabled, the books item is hidden too, because the pair only
            // switches between book and newspaper content.
            if (!config.showNewspaper) {
                navigationMenu.findItem(R.id.nav_item_news_papers).setVisible(false);
                navigationMenu.findItem(R.id.nav_item_books).setVisible(false);
            }
            if (!config.showLocalBooks) {
                navigationMenu.findItem(R.id.nav_item_local_books).setVisible(false);
            }
            if (!config.showSearch) {
                navigationMenu.findItem(R.id.nav_item_search).setVisible(false);
            }
            if (!config.showAnnouncements) {
                navigationMenu.findItem(R.id.nav_item_announcements).setVisible(false);
            }
            if (!config.showWishlist) {
                navigationMenu.findItem(R.id.nav_item_wishlist).setVisible(false);
            }
            if (!config.showReservations) {
                navigationMenu.findItem(R.id.nav_item_reservationlist).setVisible(false);
            }
            if (!config.showContentDiscovery) {
                navigationMenu.findItem(R.id.nav_item_content_discovery).setVisible(false);
            }
            if (!config.showUserManual) {
                navigationMenu.findItem(R.id.nav_item_manual).setVisible(false);
            }
            // One flag controls all three web links.
            if (!config.showHelpLink) {
                navigationMenu.findItem(R.id.nav_personvernerklæring_link).setVisible(false);
                navigationMenu.findItem(R.id.nav_Laneregler_link).setVisible(false);
                navigationMenu.findItem(R.id.nav_Hjelp_link).setVisible(false);
            }

            if (!config.showBrowseDedicon) {
                navigationMenu.findItem(R.id.nav_item_browse).setVisible(false);
            }
            if (!config.showMostRead) {
                navigationMenu.findItem(R.id.nav_item_mostread).setVisible(false);
            }
            if (!config.showFeedBack) {
                navigationMenu.findItem(R.id.nav_item_send_feedback).setVisible(false);
            }
            if (!config.showSubscription) {
                navigationMenu.findItem(R.id.nav_item_subscriptions).setVisible(false);
            } else {
                navigationMenu.findItem(R.id.nav_item_subscriptions).setVisible(true);
            }

            menuConfig = config;
        }
    }

    @Override
    public void renderAnnouncementCount(int count) {
        // Stays a no-op until the menu exists, and also when the announcements item's action view
        // has no count label.
        if (navigationMenu != null) {
            TextView view = (TextView) navigationMenu.findItem(R.id.nav_item_announcements).getActionView().findViewById(R.id.announcement_count);
            if (view != null) {
                // Zero hides the badge. Counts above 99 are capped: 150 shows "99+" and 42 shows
                // "42".
                if (count == 0) {
                    view.setVisibility(View.GONE);
                } else {
                    if (count > 99) {
                        view.setText("99+");
                    } else {
                        view.setText(String.valueOf(count));
                    }
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void renderLogoutConfirmation(Action action) {
        // Confirming the dialog runs the controller-supplied action. Cancelling does nothing.
        logoutDialog = Dialogs.confirmation(this, R.string.title_logout_dialog, R.string.sign_out_text, () -> {
            action.perform();
        });
        logoutDialog.show();
    }

    @Override
    public void renderActiveServerSelected() {
        // Unchecking triggers the toggle listener, which closes the server list through the
        // controller. The drawer is then closed too.
        activeServerToggle.setChecked(false);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void renderSingleActiveServer() {
        disableActiveServerToggle();
    }

    @Override
    public void renderActiveServers(List<SessionServer> servers) {
        ToggleButton toggle = activeServerToggle;
        if (servers != null) {
            // The arrow and content description switch together so screen readers announce the
            // action the next tap will perform.
            toggle.setCompoundDrawablesWithIntrinsicBounds(null, null, dropUpArrow, null);
            toggle.setContentDescription(getString(R.string.action_close_active_server_list));
            dropDownMenu.setVisibility(View.VISIBLE);
            adapter.setItems(servers);
            renderMenu(null);
        } else {
            toggle.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownArrow, null);
            activeServerToggle.setContentDescription(getString(R.string.action_open_active_server_list));
            dropDownMenu.setVisibility(View.GONE);
            adapter.setItems(null);
            renderMenu(menuConfig);
        }
    }

    @Override
    public void renderLogin() {
        launch(LoginActivity.class);
    }

    @Override
    public void renderOnboarding() {
        launch(OnBoardingActivity.class);
    }

    @Override
    public void renderReader(be.jalrato.daisyonlineandroid.app.core.model.readable.Readable readable) {
        launch(DaisyReaderActivity.class);
    }

    @Override
    public void renderVolumeSelection(List<Volume> volumes, Callback<Volume> callback) {
        // Titles are mapped in list order, so the dialog's checked position indexes straight back
        // into volumes.
        CharSequence[] options = Stream.of(volumes).map(Volume::getTitle).toArray(CharSequence[]::new);
        optionsDialog = Dialogs.options(this, R.string.label_volumes, options, () -> {
            // Picking the second row calls back with volumes.get(1).
            callback.invoke(volumes.get(optionsDialog.getListView().getCheckedItemPosition()));
        });
        optionsDialog.show();
    }

    @Override
    public void renderError(int messageResource) {
        // Stored so the lifecycle callbacks can dismiss it.
        errorDialog = Dialogs.error(this, messageResource);
        errorDialog.show();
    }

    @Override
    public void renderLocalBooks() {
        launch(LocalBookshelfActivity.class);
    }

    @Override
    public void renderRestartServerSelect() {
        MainActivity myContext = this;
        myContext.launch(ServerSelectActivity.class, true);
    }

    @Override
    public void renderRestartLogin() {
        MainActivity myContext = this;
        myContext.launch(LoginActivity.class, true);
    }
}
