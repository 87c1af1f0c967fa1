/*
 * Opens SettingsActivity with a SettingsController.SettingsType put into the Cache under
 * Key.SETTINGS_TYPE, or with none, and checks both what its rows show and what UserSettings stores
 * for the logged-in user. Rows are found by group position in the RecyclerView and by index inside
 * that group's options_holder, then clicked; choice settings open an AlertDialog whose list item
 * is checked and confirmed with the positive button. Each opened activity controller is kept in
 * screens so tearDown can pause, stop and destroy it before StandIns stops. The sort test also
 * fills the user's wishlist through ServiceManager's book actions so it can check the stored sort
 * in another screen.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;

import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;

import com.annimon.stream.Stream;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as the drawer and the readers open it (the type in the Cache). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set in setUp from StandIns.logIn; its user is the key every UserSettings check in these
     * tests reads.
     */
    private Session session;
    /**
     * Controllers of every screen a test opens, so tearDown can take each through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        StandIns.startFresh();
        session = StandIns.logIn();
    }

    @After
    public void tearDown() {
        // Screens are taken down in the order they were opened, before StandIns stops.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        StandIns.stop();
    }

    @Test
    public void theBookshelfSortChosenInSettingsIsStoredAndSortsTheLists() {
        SettingsActivity settings = open(SettingsController.SettingsType.BOOKSHELF);
        // Group 0, option 0 is the bookshelf sort row; its title is checked first so a change in
        // row order fails here.
        View sortRow = row(settings, 0, 0);
        assertEquals(settings.getString(R.string.settings_sort_bookshelf_title), text(sortRow, R.id.textview_setting_title));

        sortRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's items are taken to be in SortType order, so the position to check is
        // SORT_BY_AUTHOR.ordinal().
        dialog.getListView().setItemChecked(SortType.SORT_BY_AUTHOR.ordinal(), true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is true at once just lets the app's pending work run before the rows
        // are read again.
        StandIns.idleUntil(() -> true);

        assertEquals(settings.getString(R.string.settings_sort_bookshelf_by_author), text(row(settings, 0, 0), R.id.textview_setting_subtitle));
        // The choice has to be stored for the session's user under BOOKSHELF_SORT; the null
        // default makes a missing value fail the comparison.
        assertEquals(SortType.SORT_BY_AUTHOR, new UserSettings(session.getUser()).get(UserSetting.BOOKSHELF_SORT, SortType.class, null));

        // the wishlist (Rivers of the North by Lena Vos, and A Small Garden by Tom Peeters) comes sorted by author
        wish("small-garden");
        ActivityController<WishlistActivity> wishlist = Robolectric.buildActivity(WishlistActivity.class).setup();
        screens.add(wishlist);
        RecyclerView list = wishlist.get().findViewById(R.id.recyclerview_wishlist);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The wishlist has to be laid out before its view holders can be read by position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals("Rivers of the North", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textview_title));
        assertEquals("A Small Garden", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.textview_title));
    }

    @Test
    public void eachTypeListsItsCategoriesAndTheTogglesAreStoredPerUser() {
        // no type in the Cache: all; the reader's type: the same three groups; the EPUB reader's: EPUB ones
        assertEquals(List.of(R.string.label_bookshelf_settings_title, R.string.label_daisy_player_settings_title,
                R.string.label_download_settings_title), groups(open(null)));
        assertEquals(List.of(R.string.label_bookshelf_settings_title, R.string.label_daisy_player_settings_title,
                R.string.label_download_settings_title), groups(open(SettingsController.SettingsType.READER)));
        SettingsActivity epub = open(SettingsController.SettingsType.EPUB);
        assertEquals(List.of(R.string.label_bookshelf_settings_title, R.string.label_epub_player_settings_title,
                R.string.label_download_settings_title), groups(epub));
        // After the three screens have opened, the Cache holds no settings type, so a later
        // open(null) does not inherit one.
        assertNull(Cache.get(Key.SETTINGS_TYPE));

        // the EPUB font size row opens its choices and stores the choice
        View fontSize = row(epub, 1, 2);
        assertEquals(epub.getString(R.string.settings_font_size_title), text(fontSize, R.id.textview_setting_title));
        fontSize.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The last EpubFontSize value is checked, at position values().length - 1, and its row
        // must then read "300%".
        dialog.getListView().setItemChecked(EpubFontSize.values().length - 1, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> true);
        assertEquals("300%", text(row(epub, 1, 2), R.id.textview_setting_subtitle));
        User demo = session.getUser();
        assertEquals(EpubFontSize.values()[EpubFontSize.values().length - 1],
                new UserSettings(demo).get(UserSetting.EPUB_FONT_SIZE, EpubFontSize.class, null));

        // the Wi-Fi-only toggle is stored for this user only
        SwitchCompat wifiOnly = row(epub, 2, 0).findViewById(R.id.switch_view);
        // Nothing has been stored yet, so the Wi-Fi-only switch starts unchecked.
        assertTrue(!wifiOnly.isChecked());
        // Clicking the row, not the switch, has to flip the setting to TRUE for the session's
        // user.
        row(epub, 2, 0).performClick();
        assertEquals(Boolean.TRUE, new UserSettings(demo).get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, null));
        // A user named "anna" on the same server has nothing stored, so the toggle is kept per
        // user.
        assertNull(new UserSettings(new BasicUser(session.getServer(), "anna")).get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, null));
    }

    @Test
    public void aStoredToggleIsShownWithoutBeingTakenForAChange() {
        // The setting is stored before the screen opens, and the bus listener is registered first
        // so any event while the row is shown is caught.
        new UserSettings(session.getUser()).set(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, true);
        List<Object> changes = new ArrayList<>();
        Disposable bus = RxBus.getInstance().register(DownloadManager.NetworkTypeChangedEvent.class, changes::add);
        SwitchCompat wifiOnly = row(open(null), 2, 0).findViewById(R.id.switch_view);
        StandIns.idleUntil(() -> true);
        bus.dispose();
        assertTrue(wifiOnly.isChecked());
        // Showing the stored value checked must post no NetworkTypeChangedEvent, so the list of
        // events has to stay empty.
        assertEquals(List.of(), changes);
    }

    @Test
    @Config(qualifiers = "night")
    public void atNightTheReaderColoursAreStoredUnderTheNightKeys() {
        SettingsActivity reader = open(SettingsController.SettingsType.READER);
        // Group 1, option 4 is the theme colours row of the reader settings; at night its subtitle
        // starts as white on black.
        View theme = row(reader, 1, 4);
        assertEquals(reader.getString(R.string.settings_theme_colors_title), text(theme, R.id.textview_setting_title));
        assertEquals(reader.getString(R.string.settings_theme_colors_label_white_black), text(theme, R.id.textview_setting_subtitle));

        theme.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(ThemeColour.SEPIA.ordinal(), true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> true);

        UserSettings stored = new UserSettings(session.getUser());
        // With the night qualifier the choice is stored only under THEME_COLOURS_NIGHT, and the
        // day key stays empty.
        assertEquals(ThemeColour.SEPIA, stored.get(UserSetting.THEME_COLOURS_NIGHT, ThemeColour.class, null));
        assertNull(stored.get(UserSetting.THEME_COLOURS, ThemeColour.class, null));
        assertEquals(reader.getString(R.string.settings_theme_colors_label_sepia), text(row(reader, 1, 4), R.id.textview_setting_subtitle));
    }

    /** Adds a book to demo's wishlist on the stand-in, with the server's own book action. */
    private void wish(String contentId) {
        // The book's actions come from the server; the choice whose id starts with addToWishlist
        // is picked, and single() throws unless exactly one matches.
        AtomicReference<GetQuestionsResponse> actions = new AtomicReference<>();
        ServiceManager.getInstance().getBookActions(session, contentId).subscribe(actions::set, Throwable::printStackTrace);
        StandIns.idleUntil(() -> actions.get() != null);
        GetQuestionsResponse.MultipleChoiceQuestion question = actions.get().multipleChoiceQuestion;
        GetQuestionsResponse.Choice add = Stream.of(question.choices).filter(c -> c.id.startsWith("addToWishlist")).single();
        AtomicReference<Object> done = new AtomicReference<>();
        // Both success and error are put into done, so the wait ends either way; the outcome is
        // not checked here.
        ServiceManager.getInstance().submitAction(session, question.id, new Action(add)).subscribe(done::set, done::set);
        StandIns.idleUntil(() -> done.get() != null);
    }

    private SettingsActivity open(SettingsController.SettingsType type) {
        // With a null type nothing is put, so the activity sees whatever the Cache holds.
        if (type != null) Cache.put(Key.SETTINGS_TYPE, type);
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screens.add(screen);
        RecyclerView list = screen.get().findViewById(R.id.recyclerview_settings);
        // The list is laid out at 1000 by 4000 pixels so that every group's view holder is bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return screen.get();
    }

    private static List<Integer> groups(SettingsActivity settings) {
        RecyclerView list = settings.findViewById(R.id.recyclerview_settings);
        List<Integer> titles = new ArrayList<>();
        // Only these four group titles are recognised; the result keeps the list's order and skips
        // rows whose title matches none.
        int[] ids = {R.string.label_bookshelf_settings_title, R.string.label_daisy_player_settings_title,
                R.string.label_epub_player_settings_title, R.string.label_download_settings_title};
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String title = text(list.findViewHolderForAdapterPosition(i).itemView, R.id.textview_title);
            for (int id : ids) if (settings.getString(id).equals(title)) titles.add(id);
        }
        return titles;
    }

    private static View row(SettingsActivity settings, int group, int index) {
        RecyclerView list = settings.findViewById(R.id.recyclerview_settings);
        // The list is laid out again on each call so the holders show what the last click changed.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // The group's view holder holds its options in options_holder; index picks the row within
        // that group.
        ViewGroup options = list.findViewHolderForAdapterPosition(group).itemView.findViewById(R.id.options_holder);
        return options.getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
