/*
 * Detects a document's character encoding with an XmlPullParser. It falls back to the platform
 * default charset when the file is missing or parsing fails.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Xml {

    /**
     * One parser is created lazily and shared by every call, so calls from several threads would
     * share its input state.
     */
    private static XmlPullParser xmlPullParser;

    public static String getEncoding(File xml) {
        String encoding = Charset.defaultCharset().name();
        if(xml.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(xml);
                encoding = getEncoding(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if(fis != null) try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return encoding;
    }

    public static String getEncoding(InputStream is){
        String encoding = Charset.defaultCharset().name();
        try {
            if(xmlPullParser == null) xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the byte stream or the XML
            // declaration.
            xmlPullParser.setInput(is, null);
            // The detected name is upper-cased, so utf-8 becomes UTF-8. The stream is not closed
            // here; the File overload closes its own stream.
            encoding = xmlPullParser.getInputEncoding().toUpperCase();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return encoding;
    }
}
