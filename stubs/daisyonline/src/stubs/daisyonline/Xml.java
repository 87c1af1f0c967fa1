// Stand-in DAISY Online server for local runs and tests; XML helpers (parsing without namespaces, escaping, writing back).
package stubs.daisyonline;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Documents are parsed without namespace processing and elements are matched on the part of the
 * name after the prefix, so "dais:contentID", "soap:Envelope" and "contentID" in a default
 * namespace all match the same way, whatever prefixes the client declared (or forgot to).
 */
final class Xml {

    private Xml() {
    }

    static Document parse(byte[] bytes) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            return builder.parse(new ByteArrayInputStream(bytes));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("not well-formed XML: " + e.getMessage(), e);
        }
    }

    static String local(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    static String prefix(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? "" : name.substring(0, colon);
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        for (Element e : children(parent)) if (local(e).equals(localName)) list.add(e);
        return list;
    }

    static Element child(Element parent, String localName) {
        for (Element e : children(parent)) if (local(e).equals(localName)) return e;
        return null;
    }

    static List<Element> descendants(Element root) {
        List<Element> list = new ArrayList<>();
        for (Element e : children(root)) {
            list.add(e);
            list.addAll(descendants(e));
        }
        return list;
    }

    /** First descendant (or the element itself) with this local name, or null. */
    static Element first(Element root, String localName) {
        if (local(root).equals(localName)) return root;
        for (Element e : descendants(root)) if (local(e).equals(localName)) return e;
        return null;
    }

    /** Value of the attribute with this local name (any prefix), or null. */
    static String attr(Element e, String localName) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            if (!a.getNodeName().startsWith("xmlns") && local(a).equals(localName)) return a.getNodeValue();
        }
        return null;
    }

    /** Trimmed text of the named child, or null when the child is absent. */
    static String text(Element parent, String localName) {
        Element e = parent == null ? null : child(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Writes an element back out with local names only and the given default namespace on the
     * top element, dropping the client's namespace declarations.
     */
    static void write(Element e, String namespace, StringBuilder out) {
        out.append('<').append(local(e));
        if (namespace != null) out.append(" xmlns=\"").append(esc(namespace)).append('"');
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            String name = a.getName();
            if (name.equals("xmlns") || name.startsWith("xmlns:")) continue;
            out.append(' ').append(name.startsWith("xml:") ? name : local(a)).append("=\"").append(esc(a.getValue())).append('"');
        }
        out.append('>');
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) write((Element) n, null, out);
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) out.append(esc(n.getNodeValue()));
        }
        out.append("</").append(local(e)).append('>');
    }
}
