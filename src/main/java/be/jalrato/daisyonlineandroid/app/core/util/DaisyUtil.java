/*
 * Turns a DAISY XML content file into an HTML file in a temp cache directory, and returns that
 * file for display. The declared encoding is read first; the conversion then makes two passes over
 * the source lines, the first recording on which lines each tag rewrite applies and the second
 * writing the rewritten lines out. Script tags are added into the head, and DTBOOK content also
 * gets generated ids on paragraphs and level elements. An existing output file is returned as-is,
 * and a failed or disposed conversion deletes the partial output.
 */
package be.jalrato.daisyonlineandroid.app.core.util;

import android.content.Context;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.misc.Xml;
import be.jalrato.daisyonlineandroid.daisyparser.Type;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

public class DaisyUtil {
    /**
     * Built once when the class loads, from the javascript directory that Storage reports at that
     * moment.
     */
    private static final String comicTags = buildScriptTags(Storage.getInstance().getJavascriptDir(), Constant.COMIC_SCRIPT);
    private static final String scriptTags = buildScriptTags(Storage.getInstance().getJavascriptDir(), Constant.SCRIPTS);

    /**
     * Runs the whole conversion on the calling thread and blocks until it ends.
     */
    public static IFile getHTMLDataSynchronous(Context context, IFile file, Type type) {
        final IFile html = getHtml(context, file, getEncoding(context, file), type);
        return html;
    }

    public static IFile getCachedFile(IFile file, String extension) {
        if (file.isFile()) {
            final String path = file.getPath();
            // Swaps the first match of the content cache path for the temp HTML path, so a file
            // under the content cache maps to the same relative path under the temp HTML
            // directory, plus the extension (book.xml becomes book.xml.html).
            final String replace = path.replaceFirst(
                    Storage.getInstance().getContentCacheDir().getPath(),
                    Storage.getInstance().getTempHtmlDir().getPath());
            final IFile cachedFile = new IoFile(replace + (extension == null ? "" : extension));

            if (cachedFile.getParentFile() != null) {
                // Creates any missing parent directories so the converter can open the output
                // stream directly.
                cachedFile.getParentFile().mkdirs();
            }

            return cachedFile;
        } else {
            // A directory or a missing file maps to the general cache directory itself, with no
            // extension added.
            return new IoFile(Storage.getInstance().getCacheDir());
        }
    }

    public static String getEncoding(Context context, IFile file) {
        try (InputStream inputStream = file.getInputStream(context)) {
            return Xml.getEncoding(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Falls back to UTF-8 when the file cannot be opened or read.
        return "UTF-8";
    }

    public static IFile getHtml(Context context, IFile file, String encoding, Type type) {
        final IFile cachedFile = getCachedFile(file, ".html");
        // With no scheduler given, blockingGet subscribes on this thread; an IOException from the
        // conversion is rethrown wrapped in a RuntimeException.
        convertToXhtml(context, file, cachedFile, encoding, type).blockingGet();
        return cachedFile;
    }

    private static Single<Boolean> convertToXhtml(Context context, IFile file, IFile xhtmlFile, String encoding, Type type) {
        return Single.create(emitter -> {
            // An existing output is treated as an earlier finished conversion and reused without
            // rereading the source.
            if (xhtmlFile.exists()) {
                emitter.onSuccess(true);
                return;
            }

            // Applied to each line in list order, each rule working on the output of the one
            // before it.
            final List<Replacement> replacements = new ArrayList<>();
            replacements.add(new Replacement("<!DOCTYPE dtbook", "<!DOCTYPE html", ReplacementIndex.FIRST));
            replacements.add(new Replacement("<dtbook", "<html", ReplacementIndex.FIRST));
            replacements.add(new Replacement("</dtbook>", "</html>", ReplacementIndex.LAST));
            replacements.add(new Replacement("<book>", "<body><book>", ReplacementIndex.FIRST));
            replacements.add(new Replacement("</book>", "</book></body>", ReplacementIndex.LAST));
            // Scripts go in before the first closing head tag, picking the comic set only for
            // COMIC content.
            replacements.add(new Replacement("</head>", (type == Type.COMIC ? comicTags : scriptTags) + "</head>", ReplacementIndex.FIRST));
            replacements.add(new Replacement("<caption", "<jcaption", ReplacementIndex.ANY));
            replacements.add(new Replacement("</caption>", "</jcaption>", ReplacementIndex.ANY));
            replacements.add(new Replacement("<a ", "<span ", ReplacementIndex.ANY));
            replacements.add(new Replacement("<a>", "<span>", ReplacementIndex.ANY));
            replacements.add(new Replacement("</a>", "</span>", ReplacementIndex.ANY));

            // First pass: only records line numbers, so FIRST rules lock on the first matching
            // line and LAST rules end on the last one. Its line counter must advance exactly as in
            // the second pass for those numbers to match.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(context), encoding))) {
                String s = reader.readLine();
                int line = 0;

                while (s != null) {
                    if (emitter.isDisposed()) {
                        break;
                    }
                    for (Replacement replacement : replacements) {
                        replacement.updateIndex(s, line);
                    }
                    s = reader.readLine();
                    line++;
                }
            } catch (IOException e) {
                emitter.onError(e);
                return;
            }

            // REPORT makes unencodable or malformed characters throw a CharacterCodingException,
            // an IOException, which the catch below turns into deletion and an error; the decoder
            // from newDecoder also reports malformed input by default.
            CharsetEncoder encoder = Charset.forName(encoding).newEncoder();
            encoder.onMalformedInput(CodingErrorAction.REPORT);
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(file.getInputStream(context), Charset.forName(encoding).newDecoder()))) {
                try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(xhtmlFile.getOutputStream(context), encoder))) {
                    String s;

                    s = bufferedReader.readLine();
                    int line = 0;
                    int levelId = 0;
                    int pId = 0;

                    while (s != null && !emitter.isDisposed()) {
                        String replaceString = s;
                        for (Replacement replacement : replacements) {
                            // A rule that does not fire returns null and leaves replaceString
                            // unchanged.
                            final String replaced = replacement.execute(replaceString, line);
                            if (!TextUtils.isEmpty(replaced)) {
                                replaceString = replaced;
                            }
                        }

                        if (!TextUtils.isEmpty(replaceString)) {
                            // A "\n" is appended to every non-empty line; the separator between
                            // source lines is written separately by newLine below.
                            replaceString += "\n";
                        }

                        // Paragraph ids are assigned before level ids, so a "<p>" on the same line
                        // as a level tag takes the previous level number.
                        if (type != null && type.equals(Type.DTBOOK)) {
                            while (replaceString.contains("<p>")) {
                                // Each paragraph gets the current level counter, a "p", then its
                                // index within that level: before any level the first two become
                                // 0p0 and 0p1.
                                String pString = "<p id=\"" + levelId + "p" + pId + "\">";
                                replaceString = replaceString.replaceFirst("<p>", pString);
                                pId++;
                            }
                            if (replaceString.contains("<level1>")) {
                                // The level takes the current counter as its id, then the counter
                                // rises and paragraph numbering restarts, so a first level1 gets
                                // id 0 and the paragraphs after it get 1p0, 1p1. replace gives
                                // every level1 on the line the same id.
                                String _1String = "<level1 id=\"" + levelId + "\">";
                                replaceString = replaceString.replace("<level1>", _1String);
                                levelId++;
                                pId = 0;
                            }
                            if (replaceString.contains("<level2>")) {
                                String _2String = "<level2 id=\"" + levelId + "\">";
                                replaceString = replaceString.replace("<level2>", _2String);
                                levelId++;
                                pId = 0;
                            }
                            if (replaceString.contains("<level3>")) {
                                String _3String = "<level3 id=\"" + levelId + "\">";
                                replaceString = replaceString.replace("<level3>", _3String);
                                levelId++;
                                pId = 0;
                            }
                            if (replaceString.contains("<level4>")) {
                                String _4String = "<level4 id=\"" + levelId + "\">";
                                replaceString = replaceString.replace("<level4>", _4String);
                                levelId++;
                                pId = 0;
                            }
                            if (replaceString.contains("<level5>")) {
                                String _5String = "<level5 id=\"" + levelId + "\">";
                                replaceString = replaceString.replace("<level5>", _5String);
                                levelId++;
                                pId = 0;
                            }
                            if (replaceString.contains("<level6>")) {
                                String _6String = "<level6 id=\"" + levelId + "\">";
                                replaceString = replaceString.replace("<level6>", _6String);
                                levelId++;
                                pId = 0;
                            }
                        }

                        bufferedWriter.write(replaceString);
                        line++;
                        s = bufferedReader.readLine();
                        if (s != null) {
                            // The separator is written only between lines, so the output gets none
                            // after the last line.
                            bufferedWriter.newLine();
                        }
                    }
                    bufferedWriter.flush();
                }
            } catch (IOException e) {
                // The partial file is removed because an existing output is taken as finished by
                // the check at the top.
                xhtmlFile.delete();
                emitter.onError(e);
                return;
            }

            // A conversion disposed partway leaves a partial file, removed for the same reason.
            if (emitter.isDisposed()) {
                xhtmlFile.delete();
                return;
            }

            emitter.onSuccess(true);
        });
    }

    /**
     * Chooses the lines a rule applies to: FIRST only the line of its first match, LAST only the
     * line of its last match, ANY every line.
     */
    private enum ReplacementIndex {
        FIRST,
        LAST,
        ANY
    }

    private static class Replacement {
        private final String initialString;
        private final String replacementString;
        private final ReplacementIndex replacementIndex;
        /**
         * -1 means no matching line has been recorded; line counters start at 0, so a FIRST or
         * LAST rule with no match is never applied.
         */
        private int index = -1;

        public Replacement(String initialString, String replacementString, ReplacementIndex replacementIndex) {
            this.initialString = initialString;
            this.replacementString = replacementString;
            this.replacementIndex = replacementIndex;
        }

        /**
         * Records the line number when the line contains the pattern; once a FIRST rule has a line
         * it ignores later matches, while a LAST rule keeps moving to the latest match.
         */
        public boolean updateIndex(String line, int index) {
            if (this.index != -1 && replacementIndex == ReplacementIndex.FIRST) {
                return false;
            }

            if (line.contains(initialString)) {
                this.index = index;
                return true;
            }
            return false;
        }

        /**
         * Executes the replacement.
         *
         * @return the replaced string, else null if no replacement has been done
         */
        public String execute(String line, int index) {
            // ANY rules ignore the recorded line; each call changes only the first occurrence of
            // the pattern in the line.
            if (index == this.index || replacementIndex == ReplacementIndex.ANY) {
                if (line.contains(initialString)) {
                    return line.replaceFirst(initialString, replacementString);
                }
            }

            return null;
        }
    }

    private static String buildScriptTags(File javascriptDir, String... scripts) {
        StringBuilder scriptInclude = new StringBuilder();
        for (String script : scripts) {
            final File scriptFile = new File(javascriptDir, script);
            // Each name becomes one script element pointing at its path in the javascript
            // directory, ending in a newline.
            scriptInclude.append("<script src=\"").append(scriptFile).append("\"></script>\n");
        }
        return scriptInclude.toString();
    }
}
