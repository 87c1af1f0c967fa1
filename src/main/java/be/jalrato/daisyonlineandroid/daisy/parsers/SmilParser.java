package be.jalrato.daisyonlineandroid.daisy.parsers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import be.jalrato.daisyonlineandroid.daisy.models.Audio;
import be.jalrato.daisyonlineandroid.daisy.models.Playlist;
import be.jalrato.daisyonlineandroid.daisy.models.PlaylistItem;
import be.jalrato.daisyonlineandroid.daisy.models.Text;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Single;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SmilParser {

    public static Single<Playlist> parse(Context context, IFile smilFile) {
        // Any exception thrown inside this lambda (I/O, SAX or a parse error in a clip value)
        // reaches subscribers as onError instead of being thrown to the caller.
        return Single.create(emitter -> {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            SmilParserHandler handler = new SmilParserHandler();
            saxParser.parse(smilFile.getInputStream(context), handler);
            // The playlist is null if the file has no "seq" element.
            emitter.onSuccess(handler.playlist);
        });
    }

    public static class SmilParserHandler extends DefaultHandler {

        Playlist playlist;
        Audio currentAudio;
        Text currentText;

        /*
        * In general, a full phrase is from "<par" to "</par>"
        * The phrase is then put into 2 separated objects, one is <text> and one is <audio>
        * */

        // set to true when a nested <seq> starts inside a <par> that already has its <text>
        boolean parHasAudioSeq;

        // Called when a new element is started with open tag like so: "<tagName>"
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            switch (qName) {
                case "seq":
                    // Only the first "seq" creates the playlist; every later "seq" counts as
                    // nested inside a "par".
                    if (playlist == null) {
                        // this is the outermost "seq" loop
                        playlist = getPlaylist(attributes);
                    } else {
                        // this is a nested "seq" node inside a "par", remember it when the text is already set
                        if (currentText != null) {
                            parHasAudioSeq = true;
                        }
                    }
                    break;
                case "text":
                    currentText = getText(attributes);

                    break;
                case "audio":
                    currentAudio = getAudio(attributes);
                    break;
                case "par":
                    break;
                default:
                    // do nothing
            }
        }

        // Invoked when content is being parsed from current block.
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // do nothing
        }

        // Called from parser when end tag reached like so: "</tagName>"
        // Invoked when it reaches to the end tag of the specified element.
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            switch (qName) {
                case "seq":
                    // do nothing
                    break;
                case "text":
                    // do nothing
                    break;
                case "audio":
                    // Each audio clip becomes its own item with the current text, so a "par" whose
                    // "seq" holds several clips gives several items sharing one text. An audio
                    // with no preceding text gets a null text.
                    playlist.getItems().add(new PlaylistItem(currentText, currentAudio));
                    currentAudio = null;
                    break;
                case "par":
                    // After the audio items of a nested "seq", the same text is added once more
                    // with no audio.
                    if (currentText != null && parHasAudioSeq) {
                        playlist.getItems().add(new PlaylistItem(currentText, null));
                    }
                    // Reset so no text, audio or flag carries over into the next "par".
                    currentText = null;
                    currentAudio = null;
                    parHasAudioSeq = false;
                    break;
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // do nothing
        }

        // External entities and DTDs are never loaded
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            // An empty source makes any DOCTYPE or external entity resolve to nothing, so parsing
            // never fetches a DTD.
            return new InputSource(new StringReader(""));
        }

        private Playlist getPlaylist(Attributes attributes) {
            try {
                // A missing "dur" throws here and is caught below. For example, "12.5s" becomes
                // 12.5. Every "s" is removed, not only a trailing one.
                float duration = Float.parseFloat(attributes.getValue("dur").replace("s", ""));
                String id = attributes.getValue("id");
                return new Playlist(id, duration);
            } catch (Exception e) {
                Log.e("test", "test");
                return new Playlist(attributes.getValue("id"), 0);
            }
        }

        private Text getText(Attributes attributes) {
            return new Text(attributes.getValue("id"), attributes.getValue("src"));
        }

        private Audio getAudio(Attributes attributes) {
            // handle audio clip begin and end format
            // first parse to extract substring of the xml node to get the number part of it
            // then parse to correct data type to work with in program
            // handle both case - with dash and camel case
            String clipBeginString = attributes.getValue("clip-begin");
            // The camel-case name is also tried when the dashed attribute is present but empty. If
            // neither exists, the clip begins at 0.
            if (TextUtils.isEmpty(clipBeginString)) {
                // there is no dash format so try for camel case
                clipBeginString = attributes.getValue("clipBegin");
            }
            // For example, "npt=3.25s" becomes "3.25" before parsing.
            clipBeginString = clipBeginString == null ? "0" : clipBeginString.replace("npt=", "");
            clipBeginString = clipBeginString.replace("s", "");

            String clipEndString = attributes.getValue("clip-end");
            if (TextUtils.isEmpty(clipEndString)) {
                // there is no dash format so try for camel case
                clipEndString = attributes.getValue("clipEnd");
            }
            clipEndString = clipEndString == null ? "0" : clipEndString.replace("npt=", "");
            clipEndString = clipEndString.replace("s", "");

            return new Audio(attributes.getValue("id"), attributes.getValue("src"),
                    Float.parseFloat(clipBeginString), Float.parseFloat(clipEndString));
        }
    }
}
