/*
 * Checks the bookshelf's two sort orders in Comparators. content builds a Content from a
 * ContentListResponse item, using the title as both id and title and taking a date string. Each
 * test sorts through annimon Stream and maps the result back to titles for comparison.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import static org.junit.Assert.assertEquals;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookshelf's sort orders. */
@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {

    private static Content content(String title, String date) {
        ContentListResponse.ContentItem item = new ContentListResponse.ContentItem();
        item.id = title;
        item.title = title;
        item.date = date;
        // Built from a list item, as the app builds content from a server's content list.
        return new Content(item);
    }

    private static List<String> titles(List<Content> contents) {
        return Stream.of(contents).map(Content::getTitle).toList();
    }

    @Test
    public void addedDateSortsNewestFirstAndEqualDatesByTitle() {
        List<Content> contents = Arrays.asList(content("b", "2026-12-04"), content("c", "2026-12-11"),
                content("a", "2026-12-04"), content("d", "2025-01-01"));
        // "c" has the latest date and comes first; "a" and "b" share a date and fall back to title
        // order; "d" is oldest and comes last.
        assertEquals(Arrays.asList("c", "a", "b", "d"), titles(Stream.of(contents).sorted(Comparators.DATE_COMPARATOR).toList()));
    }

    @Test
    public void titleSortIgnoresCase() {
        // Dates are null, since this comparator reads only titles.
        List<Content> contents = Arrays.asList(content("banana", null), content("Cherry", null), content("apple", null));
        // Plain String order would put "Cherry" first, because upper case sorts before lower case;
        // ignoring case puts it last.
        assertEquals(Arrays.asList("apple", "banana", "Cherry"), titles(Stream.of(contents).sorted(Comparators.TITLE_COMPARATOR).toList()));
    }
}
