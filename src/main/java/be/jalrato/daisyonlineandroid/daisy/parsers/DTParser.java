/*
 * Parses an XML navigation file with SAX into a NavigationControl of headings and pages. The
 * handler keeps one open entry at a time: a start tag creates it, an "a" tag attaches its href,
 * text chunks are appended to its title, and the next end tag files it into the result.
 */
package be.jalrato.daisyonlineandroid.daisy.parsers;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.daisy.models.Heading;
import be.jalrato.daisyonlineandroid.daisy.models.NavigableEntry;
import be.jalrato.daisyonlineandroid.daisy.models.NavigationControl;
import be.jalrato.daisyonlineandroid.daisy.models.Page;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Single;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DTParser {

	/**
	 * Only the rawValue is used here, to derive the level; matching in startElement goes through
	 * valueOf, which compares qName against the constant names H1 to H6.
	 */
	private enum HeadingElement {
		H1("level1"),
		H2("level2"),
		H3("level3"),
		H4("level4"),
		H5("level5"),
		H6("level6");

		private final String rawValue;

		HeadingElement(String rawValue) {
			this.rawValue = rawValue;
		}

		public int getLevel() {
			// Strips the "level" prefix: "level3" gives "3", which parses to 3.
			return Integer.parseInt(rawValue.substring("level".length()));
		}
	}

	public static Single<NavigationControl> parse(Context context, IFile file) {
		// The work runs when the Single is subscribed; any exception thrown during parsing goes to
		// the subscriber as an error.
		return Single.create(e -> {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			DTParserHandler userhandler = new DTParserHandler();
			saxParser.parse(file.getInputStream(context), userhandler);

			e.onSuccess(userhandler.navigationControl);
		});
	}

	public static class DTParserHandler extends DefaultHandler {

		NavigationControl navigationControl = new NavigationControl();
		NavigableEntry currentEntryPoint;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			HeadingElement typeFilled = null;
			try {
				// valueOf is case-sensitive and throws for any other name, which is caught so that
				// typeFilled stays null.
				typeFilled = HeadingElement.valueOf(qName);
			} catch (IllegalArgumentException e) {
			}

			if (typeFilled != null) {
				String id = attributes.getValue("id");
				// A heading without an id is skipped, and any entry already open stays current.
				if (TextUtils.isEmpty(id)) {
					return;
				}

				// The class attribute is passed as the play order string, so Heading keeps play
				// order 0 unless the class is numeric.
				currentEntryPoint = new Heading(id, typeFilled.getLevel(), attributes.getValue("class"));

			} else {
				switch (qName) {
					case "span":
						currentEntryPoint = new Page(attributes.getValue("id"), attributes.getValue("class"));
						break;

					case "a":
						// The href is only attached to an entry that is still open; an "a" tag
						// with no open entry is ignored.
						String smilUri = attributes.getValue("href");
						if (TextUtils.isEmpty(smilUri)) {
							return;
						}

						if (currentEntryPoint != null) {
							currentEntryPoint.setSmilReference(smilUri);
						}
				}
			}
		}

		/**
		 * Files the open entry at the first end tag of any element. For <H1 id="x"><a
		 * href="s.smil">T</a></H1>, the heading is added when </a> closes, so nothing is left open
		 * by </H1>.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (currentEntryPoint == null) {
				return;
			}

			if (currentEntryPoint instanceof Heading) {
				navigationControl.addHeading((Heading) currentEntryPoint);
				currentEntryPoint = null;
			} else if (currentEntryPoint instanceof Page) {
				navigationControl.addPage((Page) currentEntryPoint);
				currentEntryPoint = null;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentEntryPoint != null) {
				// Each chunk is trimmed before it is appended, so if the text is split as
				// "Chapter" and " One", the title becomes "ChapterOne".
				String value = new String(ch, start, length).trim();
				currentEntryPoint.setTitle(currentEntryPoint.getTitle() + value);
			}
		}

		public void endDocument() throws SAXException {
		}
	}
}
