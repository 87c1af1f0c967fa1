/*
 * Parses one SMIL file with SAX into a Playlist tree in which each seq becomes a Playlist and each
 * nested seq becomes a child placed in its parent's items. Each audio element, and each
 * text-bearing par, becomes a PlaylistItem in the playlist that is current when it closes. parse
 * emits the root playlist once the file has been read, and failures while opening or parsing
 * become the Single's error. The handler tracks the current playlist and the par being built, and
 * it converts durations and clip times to seconds through parseDuration.
 */
package be.jalrato.daisyonlineandroid.parser.parsers;

import android.content.Context;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.parser.models.Audio;
import be.jalrato.daisyonlineandroid.parser.models.Playlist;
import be.jalrato.daisyonlineandroid.parser.models.PlaylistItem;
import be.jalrato.daisyonlineandroid.parser.models.Text;
import be.jalrato.daisyonlineandroid.parser.util.TextUtil;

import io.reactivex.Single;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SmilParser {
    public static Single<Playlist> parse(final Context context, final IFile smilFile, final String fileName) {

        return Single.create(emitter -> {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();

            SmilParserHandler handler = new SmilParserHandler(fileName);

            // The reader decodes with the platform default charset, and try-with-resources closes
            // it even when parse throws.
            try (InputStreamReader reader = new InputStreamReader(smilFile.getInputStream(context))) {

                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(reader);

                saxParser.parse(inputSource, handler);
            }
            // Once every seq has closed, playlist is back at the root, because each seq end climbs
            // to the parent; it stays null if the file has no seq.
            emitter.onSuccess(handler.playlist);
        });
    }

    public static class SmilParserHandler extends DefaultHandler{
        /**
         * Meta content is keyed by the lowercased name, whatever case the file used.
         */
        private final Map<String, String> metaData = new HashMap<>();

        private String seqId = "";

        /**
         * Current playlist: a seq start descends into a new child and the matching seq end climbs
         * back.
         */
        public Playlist playlist;

        /**
         * Shared by every item built inside the open par; it is null outside a par or when the
         * current playlist has no id.
         */
        private String currentPlaylistItemID;

        private Text currentText;

        private Audio currentAudio;

        /**
         * True when a seq opens after a text inside the same par; the par close then adds no item
         * of its own, and the seq's audio goes into the child playlist instead.
         */
        private boolean parHasAudioSeq;

        private final String fileName;

        public SmilParserHandler(String fileName) {

            this.fileName = fileName;
        }


        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes) throws SAXException {
            // Tag names are matched exactly as written, so Seq or PAR fall through.
            switch (qName){
                case "meta":
                    if(attributes.getValue("name")!=null
                    ){
                        metaData.put(attributes.getValue("name").toLowerCase(), attributes.getValue("content"));
                    }
                    break;
                case "seq":
                    if(playlist==null){
                        playlist = getPlaylist(attributes, fileName, null);
                    }else{
                        Playlist childPlaylist = getPlaylist(attributes, fileName, playlist);
                        playlist.items.add(childPlaylist);
                        playlist = childPlaylist;
                    }
                    if(currentText!=null){
                        parHasAudioSeq = true;
                    }
                    break;
                case "par":
                    if(playlist.id!=null)
                        currentPlaylistItemID = "#"+playlist.id+"#"+attributes.getValue("id");
                    break;
                case "text":
                    currentText = getText(attributes);
                    break;
                case "audio":
                    currentAudio = getAudio(attributes);
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

        }

        public void endElement(String uri, String localName,
                               String qName) throws SAXException {
            switch (qName){
                case "par":
                    // A par that holds text and opened no seq adds an item with that text and no
                    // audio, and then all per-par state is reset for the next par.
                    if(currentText!=null && !parHasAudioSeq){
                        playlist.items.add(new PlaylistItem(currentPlaylistItemID, currentText, null));
                    }
                    currentPlaylistItemID = null;
                    currentText = null;
                    currentAudio = null;
                    parHasAudioSeq = false;
                    break;
                case "audio":
                    // Each audio element yields its own item, carrying the par id and the text
                    // seen so far in that par.
                    playlist.items.add(new PlaylistItem(currentPlaylistItemID, currentText, currentAudio));
                    currentAudio = null;
                    break;
                case "seq":
                    // step back to the enclosing sequence
                    if(playlist.parent!=null){
                        playlist = playlist.parent;
                    }
                    break;
            }
        }
        
        public void endDocument() throws SAXException
        {

        }


        private Playlist getPlaylist(Attributes attributes, String fileName, Playlist parent){
            Playlist playlist;
            try{
                String strDur = attributes.getValue("dur");
                // A missing dur gives 0 seconds; a malformed dur throws inside parseDuration, is
                // printed, and the playlist is rebuilt with duration 0.
                float durationSeconds = (strDur != null) ? parseDuration(strDur) : 0;
                String id = attributes.getValue("id");
                playlist = new Playlist(id, durationSeconds,fileName, parent);
            }catch (Exception e){
                e.printStackTrace();
                playlist = new Playlist(attributes.getValue("id"), 0, fileName, parent);
            }
            return playlist;
        }

        /**
         * Converts a time value to seconds. Colon values fold each field in base 60, so 01:02:03.5
         * gives (1*60+2)*60+3.5 = 3723.5. A ms suffix divides by 1000, so 500ms gives 0.5.
         * Otherwise every s is removed before parsing, so 12.5s gives 12.5. Unparsable input
         * throws NumberFormatException.
         */
        private static float parseDuration(String strDur){
            if(strDur.contains(":")){
                float seconds = 0;
                for(String part : strDur.trim().split(":")){
                    seconds = seconds * 60 + Float.parseFloat(part);
                }
                return seconds;
            }
            if(strDur.endsWith("ms")){
                return Float.parseFloat(strDur.replace("ms", "")) / 1000;
            }
            return Float.parseFloat(strDur.replace("s", ""));
        }

        private Text getText(Attributes attributes){
            String id = attributes.getValue("id");
            String src = attributes.getValue("src");
            return new Text(id, src);
        }

        private Audio getAudio(Attributes attributes){
            // Both hyphenated and camel-case spellings are accepted, and the hyphenated one wins
            // when it is present and non-empty.
            String start = attributes.getValue("clip-begin");
            if(TextUtil.isEmpty(start)){
                start = attributes.getValue("clipBegin");
            }
            String end = attributes.getValue("clip-end");
            if(TextUtil.isEmpty(end)){
                end = attributes.getValue("clipEnd");
            }
            // A clip without begin or end reads 0 there, as in the live parser.
            start=start == null ? "0" : start.replace("npt=", "");
            // The npt= prefix is stripped, so npt=4.2s becomes 4.2 seconds; an unparsable value
            // throws out of the SAX callback and fails the whole parse.
            end=end == null ? "0" : end.replace("npt=", "");
            return new Audio(attributes.getValue("id"), attributes.getValue("src"),
                    parseDuration(start),
                    parseDuration(end));
        }
    }
}
