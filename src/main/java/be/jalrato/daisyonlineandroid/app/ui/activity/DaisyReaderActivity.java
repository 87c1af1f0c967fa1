/*
 * Runs the DAISY reader screen and acts as the UIHandler for a DaisyReaderMenuController, turning
 * the controller's render and enable calls into action bar titles, menu item state, dialogs and
 * launched activities. onCreate builds the controller and registers it on the activity lifecycle.
 * preLaunchCheckSuccess checks that the shared Cache holds a usable DaisyReadable. The menu item
 * fields stay null until onCreateOptionsMenu inflates the menu, which is why every handler method
 * null-checks them. Menu selections go to the controller, and the entries that leave the reading
 * view pause the player first.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.DaisyReaderMenuController;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.DaisyReaderFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ReadingSpeedDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import java.util.Optional;

public class DaisyReaderActivity extends AltAppBarActivity implements DaisyReaderMenuController.UIHandler {

    /**
     * All eight item references are filled in onCreateOptionsMenu and are null before it runs, so
     * controller callbacks that arrive earlier change nothing.
     */
    private MenuItem readingSpeedMenuItem;
    private MenuItem tocMenuItem;
    private MenuItem addBookmarkMenuItem;
    private MenuItem searchTextMenuItem;
    private MenuItem navigationMenuItem;
    private MenuItem detailsMenuItem;
    private MenuItem sleepTimerMenuItem;
    private MenuItem progressionMenuItem;

    private DaisyReaderMenuController controller;

    @Override
    protected void onCreate() {
        super.onCreate();
        // The activity passes itself as the controller's UIHandler, and registering it as a
        // lifecycle observer lets it follow this activity's lifecycle.
        this.controller = new DaisyReaderMenuController(this);
        getLifecycle().addObserver(this.controller);
    }

    @Override
    protected boolean preLaunchCheckSuccess() {
        // The cached READABLE may be missing or be another kind of readable; the filter turns both
        // cases into null instead of a ClassCastException on the cast.
        DaisyReadable readable = (DaisyReadable) Optional.ofNullable(Cache.get(Key.READABLE))
                .filter(r -> r instanceof DaisyReadable)
                .orElse(null);

        // A readable without content or source cannot be played, so the check fails with a long
        // toast rather than opening an empty reader.
        if(readable == null || readable.content == null || readable.source == null) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_play, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reader, menu);

        readingSpeedMenuItem = menu.findItem(R.id.nav_item_set_reading_speed);
        tocMenuItem = menu.findItem(R.id.nav_item_table_of_content);
        addBookmarkMenuItem = menu.findItem(R.id.nav_item_add_bookmark);
        searchTextMenuItem = menu.findItem(R.id.nav_item_search_text);
        navigationMenuItem = menu.findItem(R.id.nav_item_settings);
        detailsMenuItem = menu.findItem(R.id.nav_item_open_details);
        sleepTimerMenuItem = menu.findItem(R.id.nav_item_sleep_timer);
        this.progressionMenuItem = menu.findItem(R.id.nav_item_progression);

        // initialize and checkBraille run only after every item reference is set, so render calls
        // they trigger reach real menu items.
        this.controller.initialize();
        this.controller.checkBraille(getApplicationContext());
        return true;
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return DaisyReaderFragment.class;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The controller is told about the opening only when a menu object is supplied; the base
        // class is called either way.
        if (menu != null) {
            this.controller.processMenuOpened();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_item_table_of_content) {
            this.controller.pausePlayer();
            this.controller.tocClicked();
            return true;
        }
        if (id == R.id.nav_item_set_reading_speed) {
            this.controller.configureReadingSpeed();
            return true;
        }

        if (id == R.id.nav_item_add_bookmark) {
            this.controller.addBookmark();
            return true;
        }

        if (id == R.id.nav_item_search_text) {
            this.controller.pausePlayer();
            this.controller.searchText();
            return true;
        }

        if (id == R.id.nav_item_settings) {
            this.controller.pausePlayer();

            // The settings screen gets its type through the shared Cache, so this put must come
            // before launch.
            Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.READER);
            launch(SettingsActivity.class);
            return true;
        }

        if (id == R.id.nav_item_sleep_timer) {
            this.controller.setSleepTimer();
            return true;
        }

        // Details and progression fall through to the final return true, and any id not matched
        // here opens UnderConstructionActivity.
        if (id == R.id.nav_item_open_details) {
            this.controller.pausePlayer();
            this.controller.openDetails();
        } else if (id == R.id.nav_item_progression) {
            this.controller.showProgression();
        } else if (id == android.R.id.home) {
            goBack();
            return true;
        } else {
            launch(UnderConstructionActivity.class);
        }
        return true;
    }

    @Override
    public void renderMenu(Content content) {
        String title = content.getTitle();
        // TextUtils.isEmpty is true for both null and "", so a content with no title keeps the
        // current action bar title.
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    @Override
    public void renderSetReadingSpeed() {
        show(ReadingSpeedDialogFragment.class);
    }

    @Override
    public void renderAddBookmark() {
        show(AddBookmarkDialogFragment.class);
    }

    @Override
    public void renderSearchText() {
        launch(SearchTextActivity.class);
    }

    /**
     * Despite the parameter name, this changes only the item's enabled state, not its visibility.
     */
    @Override
    public void enableAddBookmark(boolean visible) {
        if (this.addBookmarkMenuItem != null) {
            this.addBookmarkMenuItem.setEnabled(visible);
        }
    }

    @Override
    public void enableSearchText(boolean visible) {
        if (this.searchTextMenuItem != null) {
            this.searchTextMenuItem.setEnabled(visible);
        }
    }

    @Override
    public void renderDetailsVisibility(boolean visible) {
        if (this.detailsMenuItem!= null) {
            this.detailsMenuItem.setVisible(visible);
        }
    }

    @Override
    public void renderSleepTimer() {
        launch(SleepTimerActivity.class);
    }

    @Override
    public void renderBrailleEnabled(boolean enabled) {
        // With braille enabled, all eight stored items are hidden. A false value shows nothing
        // again, so items hidden earlier stay hidden until the menu is built anew.
        if (enabled) {
            if (this.addBookmarkMenuItem != null) {
                this.addBookmarkMenuItem.setVisible(false);
            }
            if (this.searchTextMenuItem != null) {
                this.searchTextMenuItem.setVisible(false);
            }
            if (this.detailsMenuItem != null) {
                this.detailsMenuItem.setVisible(false);
            }
            if (this.readingSpeedMenuItem != null) {
                this.readingSpeedMenuItem.setVisible(false);
            }
            if (this.tocMenuItem != null) {
                this.tocMenuItem.setVisible(false);
            }
            if (this.navigationMenuItem != null) {
                this.navigationMenuItem.setVisible(false);
            }
            if (this.sleepTimerMenuItem != null) {
                this.sleepTimerMenuItem.setVisible(false);
            }
            if (this.progressionMenuItem != null) {
                this.progressionMenuItem.setVisible(false);
            }
        }
    }
}
