/*
 * Holds a fixed lookup from a lowercase file extension, given without the leading dot, to its MIME
 * type string, built once when the class loads. Each entry is made as a pair with TuplesKt.to and
 * all pairs are handed together to MapsKt.mapOf at the end. Adding a type means creating one more
 * pair and also listing it in that final array.
 */
package app.bridge2;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MimeTypes {

    // File extension to MIME type
    public static final Map<String, String> mimeTypes;
    static {
        // The two locals are reused for every entry; each to call takes their current values, so
        // reassigning them afterwards does not change pairs already made.
        String extension = "aac";
        String mimeType = "audio/aac";

        Pair<String, String> aacPair = TuplesKt.to(extension, mimeType);
        extension = "css";
        mimeType = "text/css";
        Pair<String, String> cssPair = TuplesKt.to(extension, mimeType);
        extension = "gif";
        mimeType = "image/gif";
        Pair<String, String> gifPair = TuplesKt.to(extension, mimeType);
        extension = "html";
        mimeType = "text/html";
        Pair<String, String> htmlPair = TuplesKt.to(extension, mimeType);
        // Only jpg is a key, so a lookup with jpeg or an uppercase form such as JPG finds no
        // entry; callers must lowercase the extension first.
        extension = "jpg";
        mimeType = "image/jpeg";
        Pair<String, String> jpgPair = TuplesKt.to(extension, mimeType);
        extension = "js";
        mimeType = "text/javascript";
        Pair<String, String> jsPair = TuplesKt.to(extension, mimeType);
        extension = "json";
        mimeType = "application/json";
        Pair<String, String> jsonPair = TuplesKt.to(extension, mimeType);
        extension = "mp3";
        mimeType = "audio/mpeg";
        Pair<String, String> mp3Pair = TuplesKt.to(extension, mimeType);
        extension = "mp4";
        mimeType = "video/mp4";
        Pair<String, String> mp4Pair = TuplesKt.to(extension, mimeType);
        // mpg and mpeg are separate keys with the same type because lookup is by exact string; ttc
        // and ttf below likewise share one font type.
        extension = "mpg";
        mimeType = "video/mpeg";
        Pair<String, String> mpgPair = TuplesKt.to(extension, mimeType);
        extension = "mpeg";
        mimeType = "video/mpeg";
        Pair<String, String> mpegPair = TuplesKt.to(extension, mimeType);
        extension = "m4a";
        mimeType = "audio/mp4";
        Pair<String, String> m4aPair = TuplesKt.to(extension, mimeType);
        extension = "m4v";
        mimeType = "video/mp4";
        Pair<String, String> m4vPair = TuplesKt.to(extension, mimeType);
        extension = "ogg";
        mimeType = "audio/ogg";
        Pair<String, String> oggPair = TuplesKt.to(extension, mimeType);
        extension = "otf";
        mimeType = "font/opentype";
        Pair<String, String> otfPair = TuplesKt.to(extension, mimeType);
        extension = "png";
        mimeType = "image/png";
        Pair<String, String> pngPair = TuplesKt.to(extension, mimeType);
        extension = "ttc";
        mimeType = "font/truetype";
        Pair<String, String> ttcPair = TuplesKt.to(extension, mimeType);
        extension = "ttf";
        mimeType = "font/truetype";
        Pair<String, String> ttfPair = TuplesKt.to(extension, mimeType);
        extension = "txt";
        mimeType = "text/plain";
        Pair<String, String> txtPair = TuplesKt.to(extension, mimeType);
        extension = "svg";
        mimeType = "image/svg+xml";
        Pair<String, String> svgPair = TuplesKt.to(extension, mimeType);
        extension = "wav";
        mimeType = "audio/wav";
        Pair<String, String> wavPair = TuplesKt.to(extension, mimeType);
        extension = "webm";
        mimeType = "video/webm";
        Pair<String, String> webmPair = TuplesKt.to(extension, mimeType);
        extension = "woff";
        mimeType = "font/woff";
        Pair<String, String> woffPair = TuplesKt.to(extension, mimeType);
        extension = "woff2";
        mimeType = "font/woff2";
        Pair<String, String> woff2Pair = TuplesKt.to(extension, mimeType);
        extension = "xhtml";
        mimeType = "application/xhtml+xml";
        Pair<String, String> xhtmlPair = TuplesKt.to(extension, mimeType);
        extension = "xml";
        mimeType = "text/xml";
        Pair<String, String> xmlPair = TuplesKt.to(extension, mimeType);
        // Yields 26 entries with distinct keys; a pair created above but left out of this array
        // never reaches the map, and if a key were repeated mapOf would keep the later pair's
        // value.
        mimeTypes = MapsKt.mapOf(new Pair[]{aacPair, cssPair, gifPair, htmlPair, jpgPair, jsPair, jsonPair, mp3Pair, mp4Pair, mpgPair, mpegPair, m4aPair, m4vPair, oggPair, otfPair, pngPair, ttcPair, ttfPair, txtPair, svgPair, wavPair, webmPair, woffPair, woff2Pair, xhtmlPair, xmlPair});
    }

}
