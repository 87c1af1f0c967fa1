/*
 * Parses an NCC HTML navigation file with SAX into a NavigationControl of headings and pages. The
 * handler keeps one open entry at a time: a heading or span start tag creates it, an "a" tag
 * attaches its href as the SMIL reference, text chunks are appended to its title, and the next end
 * tag of any element files it into the result.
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

public class NCCParser {

	private enum HeadingElement {
		H1("h1"),
		H2("h2"),
		H3("h3"),
		H4("h4"),
		H5("h5"),
		H6("h6");

		private final String rawValue;

		HeadingElement(String rawValue) {
			this.rawValue = rawValue;
		}

		/**
		 * Drops the leading "h": "h2" gives 2.
		 */
		public int getLevel() {
			return Integer.parseInt(rawValue.substring(1));
		}

		/**
		 * Compares without regard to case against the raw tag, so both "H3" and "h3" match; it
		 * returns null rather than throwing for any other name.
		 */
		public static HeadingElement fromString(String s) {
			for (HeadingElement element : values()) {
				if (element.rawValue.equalsIgnoreCase(s)) {
					return element;
				}
			}
			return null;
		}
	}

	public static Single<NavigationControl> parse(Context context, IFile file) {
		return Single.create(e -> {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			NCCParserHandler userhandler = new NCCParserHandler();
			saxParser.parse(file.getInputStream(context), userhandler);

			e.onSuccess(userhandler.navigationControl);
		});
	}

	public static class NCCParserHandler extends DefaultHandler {

		NavigationControl navigationControl = new NavigationControl();
		NavigableEntry currentEntryPoint;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			HeadingElement typeFilled = null;
			try {
				typeFilled = HeadingElement.fromString(qName);
			} catch (IllegalArgumentException ignored) {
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
						// A span becomes a page even when its id is missing, in which case the
						// page id is null.
						currentEntryPoint = new Page(attributes.getValue("id"), attributes.getValue("class"));
						break;

					case "a":
						String smilUri = attributes.getValue("href");
						if (TextUtils.isEmpty(smilUri)) {
							return;
						}

						// The href is only attached while an entry is open; otherwise the link is
						// ignored.
						if (currentEntryPoint != null) {
							currentEntryPoint.setSmilReference(smilUri);
						}
				}
			}
		}

		/**
		 * For <h1 id="a"><a href="x.smil">Intro</a></h1>, the heading is filed at </a>, and </h1>
		 * then finds no open entry.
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
				// Each chunk is trimmed before it is appended, so whitespace at chunk boundaries
				// is dropped from the title.
				String value = new String(ch, start, length).trim();
				currentEntryPoint.setTitle(currentEntryPoint.getTitle() + value);
			}
		}

		public void endDocument() throws SAXException {
		}
	}
}
