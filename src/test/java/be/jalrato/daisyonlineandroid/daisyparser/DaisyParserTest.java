/*
 * Each test copies one sample book from stubs/books into a temporary folder, changes one text in
 * one of its files, opens it with DaisyBook, and then checks the type, metadata, headings, page
 * list and the order of audio clips. book() does the copying and the single replacement. clips()
 * walks the nodes from the first one until isLastNode, so open() must run before it or any getter.
 * The DAISY 2.02 book gets a page marker added to ncc.html, and the DAISY 3 book gets a pageList
 * added after the navMap of navigation.ncx. The last tests cover a clip time in milliseconds, a
 * page whose link reaches no node, and folders that hold no book.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live parser on the stand-in's DAISY 2.02 and DAISY 3 books, each given one page marker. */
@RunWith(RobolectricTestRunner.class)
public class DaisyParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards, so different tests
     * can copy the same book name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Copies a stand-in book and replaces one text in one of its files. */
    private File book(String name, String file, String text, String replacement) throws IOException {
        // newFolder throws if this test's temporary folder already has a folder of that name, so a
        // book can be copied only once per test. Files.list reads only the top level of
        // stubs/books/<name>, resolved against the working directory. A subfolder would be copied
        // as an empty folder without its contents.
        Path to = folder.newFolder(name).toPath();
        try (Stream<Path> files = Files.list(Paths.get("stubs/books", name))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, to.resolve(f.getFileName()));
        }
        Path changed = to.resolve(file);
        String content = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
        // String.replace changes every occurrence of the text. If the text is not found, the file
        // is written back unchanged and the test runs against the unedited book.
        Files.write(changed, content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }

    /** Every clip of the book, from its first node on, as "audio file begin-end". */
    private static List<String> clips(DaisyBook book) {
        List<String> clips = new ArrayList<>();
        // The loop stops on a null node, or right after it adds the node for which isLastNode is
        // true, so getNextNode is never called past the end.
        Node node = book.getNode(0, 0, true);
        while (node != null) {
            clips.add(node.getAudioFilename() + " " + node.clipBegin + "-" + node.clipEnd);
            if (book.isLastNode()) break;
            node = book.getNextNode();
        }
        return clips;
    }

    @Test
    public void daisy202GivesHeadingsPagesAndClipsInOrder() throws Exception {
        // The page span goes between the closing h1 before nav_0003 and that heading, so it
        // follows the second heading and links into bk0002.smil. The assertions below expect three
        // headings and this one page.
        DaisyBook book = new DaisyBook(context, new IoFile(book("lighthouse-keeper", "ncc.html",
                "</h1>\n<h1 id=\"nav_0003\">",
                "</h1>\n<span class=\"page-normal\" id=\"page_1\"><a href=\"bk0002.smil#txt_0002_1\">1</a></span>\n"
                        + "<h1 id=\"nav_0003\">")), false);
        book.open();

        assertEquals(Type.DAISY_2, book.getType());
        assertEquals("The Lighthouse Keeper", book.getTitle());
        List<NavigationElement> headings = book.getNavigationElements();
        assertEquals(3, headings.size());
        assertEquals("Chapter one. The storm.", headings.get(1).getTitle());
        assertEquals("bk0003.smil", headings.get(2).getSmilFile());
        assertEquals(1, headings.get(2).getLevel());
        List<NavigationPageElement> pages = book.getNavigationPageElements();
        assertEquals(1, pages.size());
        assertEquals("1", pages.get(0).getTitle());
        assertEquals("bk0002.smil", pages.get(0).getSmilFile());

        List<String> clips = clips(book);
        // For the first clip only the first 14 characters are compared, "bk0001.wav 0.0", so its
        // end time is not checked. For the last clip only the file name is checked.
        assertEquals("bk0001.wav 0.0", clips.get(0).substring(0, 14));
        assertEquals("bk0002.wav 0.0-1.647", clips.get(1));
        assertEquals("bk0002.wav 1.647-3.689", clips.get(2));
        assertEquals("bk0003.wav", clips.get(clips.size() - 1).substring(0, 10));
    }

    @Test
    public void daisy3GivesHeadingsPagesAndClipsInOrder() throws Exception {
        // A pageList with one normal page, value 1, pointing at s0002.smil#p0002_0, is added right
        // after the navMap closes.
        DaisyBook book = new DaisyBook(context, new IoFile(book("rivers-north", "navigation.ncx", "</navMap>",
                "</navMap>\n<pageList><pageTarget id=\"pg1\" type=\"normal\" value=\"1\" playOrder=\"2\">"
                        + "<navLabel><text>1</text></navLabel><content src=\"s0002.smil#p0002_0\"/></pageTarget></pageList>")),
                false);
        book.open();

        assertEquals(Type.DAISY_3, book.getType());
        assertEquals("Rivers of the North", book.getTitle());
        assertEquals("Lena Vos", book.getAuthor());
        List<NavigationElement> headings = book.getNavigationElements();
        assertEquals(2, headings.size());
        assertEquals("The long river.", headings.get(1).getTitle());
        assertEquals("s0002.smil", headings.get(1).getSmilFile());
        List<NavigationPageElement> pages = book.getNavigationPageElements();
        assertEquals(1, pages.size());
        // The page is expected to give 1, the same index as the heading for s0002.smil in the
        // headings list.
        assertEquals(1, pages.get(0).getNavSpineElement());

        // There are exactly three clips: one in a0001.wav and two back to back in a0002.wav, the
        // second starting where the first ends, at 0.781.
        assertEquals(List.of("a0001.wav 0.0-0.927", "a0002.wav 0.0-0.781", "a0002.wav 0.781-3.067"), clips(book));
    }

    @Test
    public void aClipTimeInMillisecondsIsRead() throws Exception {
        DaisyBook daisy3 = new DaisyBook(context, new IoFile(book("rivers-north", "s0001.smil",
                "clipEnd=\"0:00:00.927\"", "clipEnd=\"927ms\"")), false);
        daisy3.open();
        assertEquals(0.927f, daisy3.getNode(0, 0, true).clipEnd, 0.0001f);
    }

    @Test
    public void aPageThatLinksNowhereIsDroppedAndATimeJumpGoesOnFromItsNode() throws Exception {
        // There are two page targets. pg0 points at the fragment "other" in s0001.smil, which this
        // test expects to reach no node. pg1 points where the page in the DAISY 3 test does.
        DaisyBook book = new DaisyBook(context, new IoFile(book("rivers-north", "navigation.ncx", "</navMap>",
                "</navMap>\n<pageList><pageTarget id=\"pg0\" type=\"normal\" value=\"0\" playOrder=\"1\">"
                        + "<navLabel><text>0</text></navLabel><content src=\"s0001.smil#other\"/></pageTarget>"
                        + "<pageTarget id=\"pg1\" type=\"normal\" value=\"1\" playOrder=\"2\">"
                        + "<navLabel><text>1</text></navLabel><content src=\"s0002.smil#p0002_0\"/></pageTarget></pageList>")),
                false);
        book.open();

        // Only pg1 is kept, so the page count is 1, and the second heading is expected to report
        // page 0.
        assertEquals(1, book.getNavigationPageElements().size());
        assertEquals(0, book.getNavigationElements().get(1).getPage());

        // getNode places the book at its first node before the time lookup. The expected 1.073 is
        // 2 minus the 0.927 of the clip in a0001.wav. That point lies inside the last clip of
        // a0002.wav (0.781-3.067), which is why isLastNode must then be true.
        book.getNode(0, 0, true);
        Node node = book.getNodeFromTime(2, book.getBookParseInfo());
        assertEquals(1.073f, node.clipBegin, 0.001f);
        assertTrue(book.isLastNode());
    }

    @Test
    public void aFolderWithoutNccOrOpfIsNoBook() throws Exception {
        // The folder holds one text file and neither ncc.html nor an .opf, so open must throw. A
        // path that does not exist must throw the same exception.
        File empty = folder.newFolder("empty");
        Files.write(new File(empty, "readme.txt").toPath(), "not a book".getBytes(StandardCharsets.UTF_8));

        assertThrows(DaisyBookException.class, () -> new DaisyBook(context, new IoFile(empty), false).open());
        assertThrows(DaisyBookException.class,
                () -> new DaisyBook(context, new IoFile(new File(empty, "missing")), false).open());
    }
}
