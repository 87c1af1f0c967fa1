package be.jalrato.daisyonlineandroid.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.parser.models.DaisyNavigation;
import be.jalrato.daisyonlineandroid.parser.parsers.NCCParser;
import be.jalrato.daisyonlineandroid.parser.parsers.NCXParser;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The navigation parsers of parser/ on a small DAISY 2.02 book (ncc.html) and a small DAISY 3 book (ncx). */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static IoFile book(String path) {
        return new IoFile(new File("src/test/resources/books", path));
    }

    @Test
    public void daisy202NccGivesHeadingsAndPagesInOrder() {
        DaisyNavigation navigation = NCCParser.parse(context, book("daisy202/ncc.html")).blockingGet();

        assertEquals(3, navigation.getHeadingCount());
        assertEquals("Chapter one", navigation.getHeading(0).getTitle());
        assertEquals(1, navigation.getHeading(0).level);
        assertEquals(2, navigation.getHeading(1).level);
        assertEquals("text.smil", navigation.getHeading(2).getSmilFile());
        assertEquals(1, navigation.getPageCount());
        assertEquals("Two Chapters", navigation.getTitle());
        assertEquals("A. Writer", navigation.getAuthor());
    }

    @Test
    public void daisy3NcxGivesHeadingsAndPagesInOrder() {
        DaisyNavigation navigation = NCXParser.parse(context, book("daisy3/book.ncx")).blockingGet();

        assertEquals(3, navigation.getHeadingCount());
        assertEquals("Part one", navigation.getHeading(0).getTitle());
        assertEquals("part.smil", navigation.getHeading(1).getSmilFile());
        assertEquals(1, navigation.getHeading(2).level);
        assertEquals(1, navigation.getPageCount());
        assertEquals("Three Parts", navigation.getTitle());
        assertEquals("B. Author", navigation.getAuthor());
    }

    @Test
    public void aMissingNccIsAnError() {
        NCCParser.parse(context, book("daisy202/missing.html")).test().assertError(FileNotFoundException.class);
    }
}
