/*
 * Opens the catalogue screens the drawer reaches after login and checks the rows each one shows,
 * reading titles and authors through ShownRows. Content discovery is walked down two levels, from
 * its book lists to a category and on to that category's books, then back up one level with
 * onBackPressed. Browse goes from its categories to one category's books. Most read, wishlist and
 * reservations each check their single list. setUp chooses the list layout before any screen is
 * built, because the tests read the author text.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The catalogue screens the drawer opens: content discovery, browse, most read, wishlist, reservations. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueListsJobsTest {

    /**
     * Runs before each test: a fresh start, login, then the bookshelf layout setting is set to
     * list.
     */
    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        // The layout the user picks with the switch-layout button; the list layout shows the metadata.
        SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, Layout.LIST);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private static void waitForRows(RecyclerView list) {
        // The adapter may still be unset right after setup, so it is checked for null before
        // counting. One row is enough to show the first load has arrived.
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void contentDiscoveryShowsTheBookListsTheirBooksAndSubLists() {
        ContentDiscoveryActivity activity = Robolectric.buildActivity(ContentDiscoveryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.content_discovery_recyclerview);
        waitForRows(list);
        // The top level shows exactly these three lists, in this order.
        assertEquals(List.of("Newest titles", "Most read", "By category"), ShownRows.texts(list, R.id.textview_title));

        ShownRows.click(list, R.id.textview_title, "By category");
        // Waits for a title that only the next level has, because the list changes only after the
        // click's request comes back.
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_title).contains("Nonfiction"));
        // The category level lists four categories, the same four that browse shows at its top
        // level.
        assertEquals(List.of("Children", "Cooking", "Fiction", "Nonfiction"), ShownRows.texts(list, R.id.textview_title));

        ShownRows.click(list, R.id.textview_title, "Nonfiction");
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_title).contains("A Small Garden"));
        assertEquals(List.of("A Small Garden", "Rivers of the North"), ShownRows.texts(list, R.id.textview_title));

        // Back goes up one level, to the categories.
        activity.onBackPressed();
        // Asserted with no wait: the test requires back to redraw the earlier level straight away.
        assertEquals(List.of("Children", "Cooking", "Fiction", "Nonfiction"), ShownRows.texts(list, R.id.textview_title));
    }

    @Test
    public void browseShowsTheCategoriesAndACategorysBooks() {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.browse_recyclerview);
        waitForRows(list);
        // Browse opens on the categories themselves, with no book lists above them.
        assertEquals(List.of("Children", "Cooking", "Fiction", "Nonfiction"), ShownRows.texts(list, R.id.textview_title));

        ShownRows.click(list, R.id.textview_title, "Fiction");
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_title).contains("The Lighthouse Keeper"));
        // Fiction holds exactly one book.
        assertEquals(List.of("The Lighthouse Keeper"), ShownRows.texts(list, R.id.textview_title));
    }

    @Test
    public void mostReadListsTheServersBooksWithTheirAuthors() {
        MostReadActivity activity = Robolectric.buildActivity(MostReadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_mostread);
        // Waits on an author rather than on a row count, so the rows are bound with their metadata
        // before the titles are read.
        StandIns.idleUntil(() -> ShownRows.texts(list, R.id.textview_author).contains("Mira Jansen"));

        List<String> titles = ShownRows.texts(list, R.id.textview_title);
        // Six rows are expected but only five titles are named. containsAll checks that those five
        // are present in any order and leaves the sixth row unchecked.
        assertEquals(6, titles.size());
        assertTrue(titles.containsAll(List.of("A Small Garden", "Bread at Home", "Rivers of the North", "The Lighthouse Keeper", "The Quiet Fox")));
    }

    @Test
    public void wishlistListsTheUsersWishesWithTheirMetadata() {
        WishlistActivity activity = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_wishlist);
        waitForRows(list);

        // The user's wishlist holds one book, shown with its author.
        assertEquals(List.of("Rivers of the North"), ShownRows.texts(list, R.id.textview_title));
        assertEquals(List.of("Lena Vos"), ShownRows.texts(list, R.id.textview_author));
    }

    @Test
    public void reservationsListTheUsersReservationsWithTheirMetadata() {
        ReservationsActivity activity = Robolectric.buildActivity(ReservationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_reservations);
        waitForRows(list);

        // The user has one reservation, shown with its author.
        assertEquals(List.of("The Quiet Fox"), ShownRows.texts(list, R.id.textview_title));
        assertEquals(List.of("Sara Lind"), ShownRows.texts(list, R.id.textview_author));
    }
}
