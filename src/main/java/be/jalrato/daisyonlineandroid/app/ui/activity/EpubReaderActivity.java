/*
 * Runs the EPUB reader screen and acts as the UIHandler for an EpubReaderMenuController. The
 * controller is built in onCreate and observes the activity lifecycle. It drives the title, item
 * enabled and visible state, the mute button's icon and label, and which dialogs or activities
 * open. Six menu items are kept as fields once the menu is inflated, so callbacks null-check them.
 * Selections go to the controller, and details, search and settings pause the player first.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.EpubReaderMenuController;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.fragment.EpubReaderFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ReadingSpeedDialogFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class EpubReaderActivity extends AltAppBarActivity implements EpubReaderMenuController.UIHandler {

    /**
     * These references are null until onCreateOptionsMenu runs.
     */
    private MenuItem readingSpeedItem;
    private MenuItem tocMenuItem;
    private MenuItem addBookmarkMenuItem;
    private MenuItem searchTextMenuItem;
    private MenuItem detailsMenuItem;
    private MenuItem enableTtsButton;

    private EpubReaderMenuController controller;

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return EpubReaderFragment.class;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        this.controller = new EpubReaderMenuController(this);
        getLifecycle().addObserver(this.controller);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_epub, menu);

        this.addBookmarkMenuItem = menu.findItem(R.id.nav_item_add_bookmark);
        this.searchTextMenuItem = menu.findItem(R.id.nav_item_search_text);
        this.detailsMenuItem = menu.findItem(R.id.nav_item_open_details);
        this.tocMenuItem = menu.findItem(R.id.nav_item_table_of_content);
        this.enableTtsButton = menu.findItem(R.id.nav_item_mute);
        this.readingSpeedItem = menu.findItem(R.id.nav_item_set_reading_speed);

        // initialize runs after the item references are set, so its render calls can reach the
        // menu items.
        this.controller.initialize();
        return true;
    }


    @Override
    public void renderReadingSpeedButton(boolean supported, boolean muted) {
        // Unsupported always hides the item; when supported, it shows only while not muted. For
        // example supported=true and muted=true hides it, and supported=true and muted=false shows
        // it.
        if (readingSpeedItem != null) {
            if (!supported) {
                this.readingSpeedItem.setVisible(false);
            } else {
                this.readingSpeedItem.setVisible(!muted);
            }
        }
    }

    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            this.controller.processMenuOpened();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Unlike search, details and settings, the table of contents is opened without pausing the
        // player first.
        if (id == R.id.nav_item_table_of_content) {
            this.controller.toc();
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

            // The EPUB settings type is stored in the Cache before the launch.
            Cache.put(Key.SETTINGS_TYPE, SettingsController.SettingsType.EPUB);
            launch(SettingsActivity.class);
            return true;
        }

        if (id == R.id.nav_item_sleep_timer) {
            this.controller.setSleepTimer();
            return true;
        }

        if (id == R.id.nav_item_open_details) {
            this.controller.pausePlayer();
            this.controller.openDetails();
        } else if (id == R.id.nav_item_progression) {
            this.controller.showProgression();
        } else if (id == R.id.nav_item_mute) {
            // Mute is switched through the controller, and this activity changes the button only
            // when renderMuted or renderMuteEnabled is called.
            this.controller.toggleMute();
        } else if (id == android.R.id.home) {
            goBack();
            return true;
        } else {
            // Any id not handled above opens UnderConstructionActivity and still counts as
            // handled.
            launch(UnderConstructionActivity.class);
        }
        return true;
    }

    @Override
    public void renderMenu(Content content) {
        String title = content.getTitle();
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
    public void enableTOC(boolean enable) {
        if (this.tocMenuItem != null) {
            this.tocMenuItem.setEnabled(enable);
        }
    }

    /**
     * The parameter named visible sets only the enabled state.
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
        if (this.detailsMenuItem != null) {
            this.detailsMenuItem.setVisible(visible);
        }
    }

    @Override
    public void renderMuteEnabled(boolean visible) {
        if (this.enableTtsButton != null) {
            this.enableTtsButton.setVisible(visible);
        }
    }

    @Override
    public void renderMuted(boolean muted) {
        if (this.enableTtsButton != null) {
            // The icon shows the current state and the title names the action: when muted, the
            // icon is volume off and the title offers to enable TTS, and the reverse when not
            // muted.
            this.enableTtsButton.setIcon(muted ? R.drawable.ic_baseline_volume_off_24 : R.drawable.ic_baseline_volume_up_24);
            this.enableTtsButton.setTitle(muted ? R.string.telnetro_enable_tts_text : R.string.telnetro_disable_tts_text);
        }
    }

    @Override
    public void renderSleepTimer() {
        launch(SleepTimerActivity.class);
    }

    @Override
    public void renderSearchVisible(boolean visible) {
        // Visibility is set apart from the enabled state that enableSearchText controls on the
        // same item.
        if (this.searchTextMenuItem != null) {
            this.searchTextMenuItem.setVisible(visible);
        }
    }
}
