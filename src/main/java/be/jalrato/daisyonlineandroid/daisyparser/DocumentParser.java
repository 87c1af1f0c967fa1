/*
 * Looks up HTML elements by id within a book's text files, caching one parsed result per file name
 * so that each file is parsed once per parser. getDocument locates the file in the book directory,
 * has DaisyUtil prepare an HTML copy, parses that copy with Jsoup and keeps every element that
 * carries an id attribute. ParsedDocument.get then searches those elements for a requested id.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.util.DaisyUtil;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

public class DocumentParser implements SmilParser.IDocumentRetriever {
    private final Context context;
    /**
     * Parsed files, matched by the name passed to getDocument; entries are only ever added.
     */
    private final List<ParsedDocument> parsedDocumentList = Collections.synchronizedList(new ArrayList<ParsedDocument>());

    public DocumentParser(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null name or for a name not found in the book directory; an IOException
     * while reading is rethrown unchecked.
     */
    @Override
    public ParsedDocument getDocument(BookData bookData, String file) {
        if (file == null) {
            return null;
        }

        // Linear scan, so lookup cost grows with the number of files already parsed.
        for (int i = 0; i < parsedDocumentList.size(); i++) {
            if (parsedDocumentList.get(i).name.equals(file)) {
                return parsedDocumentList.get(i);
            }
        }

        IFile fileFound = bookData.getDirectory().findFile(file);
        if (fileFound != null) {
            DaisyUtil.getHTMLDataSynchronous(context, fileFound, bookData.getType());

            List<IdElement> idElementList = new ArrayList<>(0);
            List<Element> ids = new ArrayList<>(0);
            IFile temp = DaisyUtil.getCachedFile(fileFound, ".html");

            try (InputStream fileStream = temp.getInputStream(context)) {
                Document document = Jsoup.parse(fileStream,
                        DaisyUtil.getEncoding(context, temp),
                        ""
                );
                // These settings only change how elements are later serialized, not what was
                // parsed.
                document.outputSettings().escapeMode(Entities.EscapeMode.xhtml).syntax(Document.OutputSettings.Syntax.xml);
                fileStream.close();

                // Jsoup returns matches in document order, parents before their children.
                ids.addAll(document.getElementsByAttribute("id"));
                System.gc();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            ParsedDocument pd = new ParsedDocument(file, ids.toArray(new Element[0]));
            parsedDocumentList.add(pd);
            return pd;
        }

        return null;
    }

    public static class ParsedDocument {
        public final String name;
        private final Element[] elements;

        public ParsedDocument(String name, Element[] elements) {
            this.name = name;
            this.elements = elements;
        }

        /**
         * Returns the first stored element whose own subtree, itself included, holds the id; since
         * stored elements are in document order, that is the first element in the file with that
         * id. An empty id or no match gives null. Example: for stored [div#a containing p#b, p#b],
         * get("b") finds p#b through div#a.
         */
        public Element get(String id) {
            if (TextUtils.isEmpty(id)) {
                return null;
            }

            if (elements == null) {
                return null;
            }

            for (Element element : elements) {
                Element tmpDesiredElement = element.getElementById(id);
                if (tmpDesiredElement != null) {
                    return tmpDesiredElement;
                }
            }

            return null;
        }
    }

    private static class IdElement {
        final Element element;
        final List<String> ids;

        public IdElement(Element element) {
            this.element = element;
            ids = getIds(element);
        }

        private List<String> getIds(Element... elements) {
            List<String> result = new ArrayList<>(0);

            for (Element e : elements) {
                final String elid = e.attributes().get("id");
                if (!TextUtils.isEmpty(elid)) {
                    result.add(elid);
                }

                if (e.childrenSize() > 0) {
                    for (int i = 0; i < e.childrenSize(); i++) {
                        for (String id : getIds(e.child(i))) {
                            result.add(id);
                        }
                    }
                }
            }
            return result;
        }
    }
}
