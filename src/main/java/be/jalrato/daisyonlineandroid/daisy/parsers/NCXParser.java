/*
 * Parses an NCX navigation file with SAX into a NavigationControl. navPoint elements become
 * headings, pageTarget elements become pages, and content src values become SMIL references. One
 * entry is open at a time, and the next end tag of any element files it. currentLevel rises when a
 * navPoint opens and falls when a heading is filed.
 */
package be.jalrato.daisyonlineandroid.daisy.parsers;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.daisy.models.Heading;
import be.jalrato.daisyonlineandroid.daisy.models.NavigationControl;
import be.jalrato.daisyonlineandroid.daisy.models.Page;
import be.jalrato.daisyonlineandroid.daisy.models.interfaces.INavigableEntryPoint;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Single;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NCXParser {

	public static Single<NavigationControl> parse(Context context, IFile file) {
		return Single.create(e -> {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			NCXParserHandler userhandler = new NCXParserHandler();
			saxParser.parse(file.getInputStream(context), userhandler);

			e.onSuccess(userhandler.navigationControl);
		});
	}

	public static class NCXParserHandler extends DefaultHandler {

		NavigationControl navigationControl = new NavigationControl();
		INavigableEntryPoint currentEntryPoint;
		/**
		 * Depth counter: it rises on each navPoint start and falls each time a heading is filed.
		 */
		int currentLevel = 0;

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			String id = attributes.getValue("id");

			switch (qName) {
				// dtbook ncx
				case "navPoint":
					if (TextUtils.isEmpty(id)) {
						return;
					}

					currentLevel++; /* we will assume they are ordered */
					// The playOrder attribute is parsed as an integer; a missing or non-numeric
					// value leaves play order at 0.
					currentEntryPoint = new Heading(id, currentLevel, attributes.getValue("playOrder"));
					// AI: calculate levels with NavPoint relation (depth)
					break;

				case "content":
					String src = attributes.getValue("src");
					if (TextUtils.isEmpty(src)) {
						return;
					}

					// The src is only attached while an entry is open; once the entry has been
					// filed at an end tag, later content elements are ignored.
					if (currentEntryPoint != null) {
						currentEntryPoint.setSmilReference(src);
					}

					break;
				// ncx html
				case "pageTarget":
					// The playOrder attribute goes in as the Page's second argument, which Page
					// stores as its class.
					currentEntryPoint = new Page(id, attributes.getValue("playOrder"));
					break;
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (currentEntryPoint == null) {
				return;
			}

			if (currentEntryPoint instanceof Heading) {
				navigationControl.addHeading((Heading) currentEntryPoint);
				// Trace for <navPoint id="a"><text>T</text></navPoint>: the start tag raises the
				// level to 1, </text> files the heading and brings the level back to 0, and
				// </navPoint> finds no open entry.
				currentLevel--;
				currentEntryPoint = null;
			} else if (currentEntryPoint instanceof Page) {
				navigationControl.addPage((Page) currentEntryPoint);
				currentEntryPoint = null;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentEntryPoint != null) {
				// Each chunk is trimmed before it is appended, so the spaces between split chunks
				// are lost.
				String value = new String(ch, start, length).trim();
				currentEntryPoint.setTitle(currentEntryPoint.getTitle() + value);
			}
		}

		public void endDocument() throws SAXException {
		}
	}
}
