package be.jalrato.daisyonlineandroid.app.core.misc;

import android.webkit.MimeTypeMap;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Files {

    /**
     * Platform default charset, captured once at class load. Every overload without an encoding
     * parameter uses it.
     */
    private final static String DEFAULT_ENCODING = Charset.defaultCharset().name();

    /**
     * Callback that rewrites the whole text in place before it is written. It receives the full
     * content with one "\n" after every line.
     */
    public interface Editor {
        void edit(StringBuilder sb);
    }

    /**
     * Lees de data uit een InputStream en schrijf deze weg op de gevraagde locatie.
     *
     * @param is      InputStream voor de bron data
     * @param file    File voor het schrijven van de data (nieuw of bestaand)
     */
    public static void write(InputStream is, File file) throws IOException {
        write(is, file, DEFAULT_ENCODING);
    }

    /**
     * Voer een wijziging uit bij het lezen van de data uit een InputStream en schrijf deze weg op de gevraagde locatie.
     *
     * @param is      InputStream voor de bron data
     * @param file    File voor het schrijven van de bewerkte data (nieuw of bestaand)
     * @param editor  Editor voor de bewerking (optioneel)
     */
    public static void write(InputStream is, File file, Editor editor) throws IOException {
        write(is, file, DEFAULT_ENCODING, editor);
    }

    /**
     * Lees de data uit een InputStream en schrijf deze weg op de gevraagde locatie.
     *
     * @param is      InputStream voor de bron data
     * @param file    File voor het schrijven van de data (nieuw of bestaand)
     * @param encoding    Encoding voor het schrijven
     */
    public static void write(InputStream is, File file, String encoding) throws IOException {
        write(is, file, encoding, null);
    }

    /**
     * Voer een wijziging uit bij het lezen van de data uit een InputStream en schrijf deze weg op de gevraagde locatie.
     *
     * @param is      InputStream voor de bron data
     * @param file    File voor het schrijven van de bewerkte data (nieuw of bestaand)
     * @param encoding    Encoding voor het schrijven
     * @param editor  Editor voor de bewerking (optioneel)
     */
    public static void write(InputStream is, File file, String encoding, Editor editor) throws IOException {
        // The whole input is read into memory before the target is opened. edit() depends on this
        // order because it uses the same file as source and target, and opening the
        // FileOutputStream truncates that file.
        StringBuilder sb = new StringBuilder();
        // Decoding and the written output both use the given encoding.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line terminators are normalized to "\n", and one is added after the last line
                // even if the source had none. For example, "a\r\nb" becomes "a\nb\n". Empty input
                // gives an empty file.
                sb.append(line).append("\n");
            }
        }

        // The editor runs before the target is opened and truncated, so if it throws, the
        // target is left untouched.
        if (editor != null) {
            editor.edit(sb);
        }

        // Creates missing parent directories. The stream below then overwrites any existing
        // content.
        Files.create(file);
        try (BufferedWriter fos = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), encoding))) {
            fos.write(sb.toString());
        }
    }

    /**
     * Kopieer bron bestand naar doel bestand
     * @param source - bron bestand
     * @param dest - doel bestand
     * @throws IOException - fout tijdens kopiëren
     */
    public static void copy(File source, File dest) throws IOException {
        // Raw byte copy with no text handling, unlike the editor overloads. dest is overwritten,
        // and its parent directory must already exist.
        try (InputStream in = new BufferedInputStream(new FileInputStream(source));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                out.flush();
            }
        }
    }

    /**
     * Voer een wijziging uit bij het kopiëren van de inhoud van een bestand naar de nieuwe bestemming.
     *
     * @param source  File voor de bron data
     * @param dest    File voor het schrijven van de bewerkte data (nieuw bestand)
     * @param editor  Editor voor de bewerking (optioneel)
     */
    public static void copy(File source, File dest, Editor editor) throws IOException {
        copy(source, dest, DEFAULT_ENCODING, editor);
    }

    /**
     * Kopieer de inhoud van een bestand naar de nieuwe bestemming.
     *
     * @param source  File voor de bron data
     * @param dest    File voor het schrijven van de data (nieuw bestand)
     * @param encoding    Encoding voor het schrijven
     */
    public static void copy(File source, File dest, String encoding) throws IOException {
        copy(source, dest, encoding, null);
    }

    /**
     * Voer een wijziging uit bij het kopiëren van de inhoud van een bestand naar de nieuwe bestemming.
     *
     * @param source  File voor de bron data
     * @param dest    File voor het schrijven van de bewerkte data (nieuw bestand)
     * @param encoding    Encoding voor het schrijven
     * @param editor  Editor voor de bewerking (optioneel)
     */
    public static void copy(File source, File dest, String encoding, Editor editor) throws IOException {
        // Goes through write(), so the content is decoded and re-encoded as text with normalized
        // line endings, not copied byte for byte.
        try(InputStream is = new FileInputStream(source)) {
            write(is, dest, encoding, editor);
        }
    }

    /**
     * Pas de vereiste wijziging toe (similar to {@link #write(InputStream, File, Editor)}, maar dan voor een bestaand bestand).
     *
     * @param source  File voor de bronbestand
     * @param editor  Editor voor de bewerking
     */
    public static void edit(File source, Editor editor) throws IOException {
        edit(source, DEFAULT_ENCODING, editor);
    }

    /**
     * Pas de vereiste wijziging toe (similar to {@link #write(InputStream, File, String, Editor)}, maar dan voor een bestaand bestand).
     *
     * @param source  File voor de bronbestand
     * @param encoding    Encoding voor het schrijven
     * @param editor  Editor voor de bewerking
     */
    public static void edit(File source, String encoding, Editor editor) throws IOException {
        // Source and target are the same file. This only works because write() buffers the whole
        // content before truncating.
        copy(source, source, encoding, editor);
    }

    /**
     * Creeërt een nieuwe directory of file (inclusief het bijhorende pad) indien het nog niet bestaat.
     *
     * @param dest bestemming
     * @throws IOException
     */
    public static void create(File dest) throws IOException {
        // An existing file or directory is left as is. A path that does not exist reports
        // isDirectory() false, so it is created as an empty file, parents first.
        if (! dest.exists()) {
            if (dest.isDirectory()) {
                dest.mkdirs();
            } else {
                File folder = dest.getParentFile();
                if (folder != null) folder.mkdirs();
                dest.createNewFile();
            }
        }
    }

    /**
     * Verwijderen van bestand (indien het een folder is dan ook de inhoud).
     *
     * @param dest te verwijderen bestand of folder
     */
    public static void delete(File dest) {
        // Goes one level deep only: direct children are deleted, but a non-empty subdirectory is
        // not, and then dest itself stays too. A null or missing dest is ignored.
        if(dest != null && dest.exists()) {
            File[] files = dest.listFiles();
            if (files != null) for (File f : files) f.delete();
            dest.delete();
        }
    }

    /**
     * Recursieve verwijdering
     *
     * @param path
     * @param removeRoot
     * @param mimeType
     */
    public static void deleteRecursive(File path, boolean removeRoot, String mimeType) {
        // A null path is ignored. A plain file has no children, so it is removed only when
        // removeRoot is true.
        if (path != null) {

            File[] files = path.listFiles();

            if (files != null) for (File file : files) {
                if (file.isDirectory()) {
                    // removeRoot is passed down, so with true every emptied subdirectory is
                    // deleted too. A directory that still holds kept files stays.
                    deleteRecursive(file, removeRoot, mimeType);

                } else {
                    // The type comes from the file extension only and is matched
                    // case-insensitively by substring, so "audio" matches "audio/mpeg". Files
                    // without a known type are kept.
                    if (mimeType != null) {
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
                        String type = mime.getMimeTypeFromExtension(extension);

                        if (type != null && type.toLowerCase().contains(mimeType.toLowerCase()))
                            file.delete();

                    } else file.delete();
                }
            }

            if (removeRoot)
                path.delete();
        }
    }

    /**
     * Recursieve verwijdering
     *
     * @param path
     * @param removeRoot
     */
    public static void deleteRecursive(File path, boolean removeRoot) {
        deleteRecursive(path, removeRoot, null);
    }

    /**
     * Creeër een list met alle bestanden onder het gegeven bestand.
     *
     * @param file
     * @return
     */
    public static List<IFile> listFilesRecursive(IFile file) {

        // Only non-directories are listed. Directories themselves, and empty directories,
        // contribute nothing.
        List<IFile> result = new ArrayList<>();

        if (file.isDirectory())
            for (IFile child : file.listFiles())
                result.addAll(listFilesRecursive(child));
        else
            result.add(file);

        return result;
    }

    /**
     * Creeer een lijst met alle bestanden dan voldoen aan het gegeven filter.
     *
     * @param file
     * @param filter
     * @return lijst met bestanden
     */
    public static List<File> listFilesRecursive(File file, FileFilter filter) {
        List<File> result = new ArrayList<>();

        // The filter applies only to non-directories. A directory whose listing fails is skipped.
        if (file.isDirectory()){
            File[] childs = file.listFiles();
            if(childs != null) {
                for (File child : childs) {
                    result.addAll(listFilesRecursive(child, filter));
                }
            }
        } else if(filter.accept(file))
                result.add(file);

        return result;
    }

    /**
     * Reads the full stream as-is in the given encoding, keeping the original line endings, in
     * 16K-char chunks, and closes the stream.
     */
    public static StringBuilder getFileData(InputStream is, String encoding) throws IOException {
        StringBuilder sb = new StringBuilder();

        int read, uploadBufferSize = 16 * 1024;
        char[] uploadBuffer = new char[uploadBufferSize];
        try (InputStreamReader isr = new InputStreamReader(is, encoding)) {
            while (true) {
                read = isr.read(uploadBuffer, 0, uploadBufferSize);
                if (read < 0) break;
                // A full buffer is appended whole. A partial read appends only the chars just
                // read, so stale chars from earlier reads are never copied.
                if (read == uploadBufferSize) {
                    sb.append(uploadBuffer);
                }else{
                    for (int i = 0; i < read; i++){
                        sb.append(uploadBuffer[i]);
                    }
                }
            }
        }
        return sb;
    }

    /**
     * The editor must not be null here, unlike the optional editor in write().
     */
    public static String getEditedFileData(InputStream is, String encoding, Editor editor) throws IOException {
        StringBuilder sb = getFileData(is, encoding);
        editor.edit(sb);
        return sb.toString();
    }
}
