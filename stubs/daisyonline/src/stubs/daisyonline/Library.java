// Stand-in DAISY Online server for local runs and tests; the catalogue: books read from a folder (DAISY 2.02, DAISY 3, EPUB, PDF, periodicals).
package stubs.daisyonline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads every book folder under the books directory once, at start. A folder is a book by what it
 * holds: ncc.html (DAISY 2.02), an *.opf beside an *.ncx (DAISY 3), a "mimetype" file saying
 * application/epub+zip (an unpacked EPUB, served zipped), or a *.pdf. A folder holding
 * periodical.properties is a periodical whose subfolders are its editions.
 */
final class Library {

    /**
     * Builds the catalogue once, in the constructor, from the subfolders of one directory, taken
     * in name order. A folder with periodical.properties becomes a periodical. Each of its
     * subfolders is read as an edition, newest name first, and stored in the same book map under
     * the id "periodical-folder". The catalogue, subject and language lists leave editions out.
     * readBook tries ncc.html first, then an .opf beside an .ncx, then an EPUB mimetype file, then
     * any .pdf, and returns null when none is found. Each regular file of the folder becomes a
     * Resource with its size, except for an EPUB, which is zipped in memory into one resource.
     */
    enum Kind {
        DAISY202("Daisy 2.02"), DAISY3("ANSI/NISO Z39.86-2005"), EPUB("application/epub+zip"), PDF("application/pdf");

        final String format;

        Kind(String format) {
            this.format = format;
        }
    }

    /** One file of a book as the client downloads it. */
    static final class Resource {
        final String localUri;
        final String mimeType;
        final long size;
        final Path file;      // null when the bytes are built (the zipped EPUB)
        final byte[] bytes;

        Resource(String localUri, String mimeType, long size, Path file, byte[] bytes) {
            this.localUri = localUri;
            this.mimeType = mimeType;
            this.size = size;
            this.file = file;
            this.bytes = bytes;
        }
    }

    static final class Book {
        String id;
        Kind kind;
        String title;
        final List<String> creators = new ArrayList<>();
        String date = "";
        String language = "";
        String publisher = "";
        String subject = "";
        String description = "";
        String identifier;
        String narrator;
        int seconds;
        String periodicalId;  // set on editions only
        final List<Resource> resources = new ArrayList<>();

        long size() {
            long total = 0;
            for (Resource r : resources) total += r.size;
            return total;
        }

        boolean isEdition() {
            return periodicalId != null;
        }

        boolean hasAudio() {
            for (Resource r : resources) if (r.mimeType.startsWith("audio")) return true;
            return false;
        }

        Resource resource(String localUri) {
            for (Resource r : resources) if (r.localUri.equals(localUri)) return r;
            return null;
        }
    }

    static final class Periodical {
        String id;
        String title;
        String publisher = "";
        String language = "";
        String description = "";
        final List<Book> editions = new ArrayList<>();  // newest first
    }

    private final Map<String, Book> books = new LinkedHashMap<>();
    private final Map<String, Periodical> periodicals = new LinkedHashMap<>();

    Library(Path dir) throws IOException {
        List<Path> folders;
        try (Stream<Path> s = Files.list(dir)) {
            folders = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        for (Path folder : folders) {
            String id = folder.getFileName().toString();
            Path props = folder.resolve("periodical.properties");
            if (Files.exists(props)) {
                periodicals.put(id, readPeriodical(id, folder, props));
            } else {
                Book book = readBook(id, folder);
                if (book != null) books.put(id, book);
            }
        }
    }

    /** Catalogue books, editions left out, in title order. */
    List<Book> catalogue() {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) if (!b.isEdition()) list.add(b);
        list.sort(Comparator.comparing(b -> b.title.toLowerCase(Locale.ROOT)));
        return list;
    }

    Book book(String id) {
        return id == null ? null : books.get(id);
    }

    Periodical periodical(String id) {
        return id == null ? null : periodicals.get(id);
    }

    List<Periodical> periodicals() {
        return new ArrayList<>(periodicals.values());
    }

    /** Distinct subjects of the catalogue, sorted. */
    List<String> subjects() {
        List<String> list = new ArrayList<>();
        for (Book b : catalogue()) if (!b.subject.isEmpty() && !list.contains(b.subject)) list.add(b.subject);
        Collections.sort(list);
        return list;
    }

    List<String> languages() {
        List<String> list = new ArrayList<>();
        for (Book b : catalogue()) if (!b.language.isEmpty() && !list.contains(b.language)) list.add(b.language);
        Collections.sort(list);
        return list;
    }

    private Periodical readPeriodical(String id, Path folder, Path propsFile) throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(propsFile)) {
            props.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Periodical p = new Periodical();
        p.id = id;
        p.title = props.getProperty("title", id);
        p.publisher = props.getProperty("publisher", "");
        p.language = props.getProperty("language", "");
        p.description = props.getProperty("description", "");
        List<Path> editions;
        try (Stream<Path> s = Files.list(folder)) {
            editions = s.filter(Files::isDirectory).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
        for (Path e : editions) {
            Book edition = readBook(id + "-" + e.getFileName(), e);
            if (edition == null) continue;
            edition.periodicalId = id;
            if (edition.subject.isEmpty()) edition.subject = "Newspaper";
            books.put(edition.id, edition);
            p.editions.add(edition);
        }
        return p;
    }

    private Book readBook(String id, Path folder) throws IOException {
        Book book = new Book();
        book.id = id;
        List<Path> files;
        try (Stream<Path> s = Files.walk(folder)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Path ncc = folder.resolve("ncc.html");
        Path mimetype = folder.resolve("mimetype");
        Path opf = null, pdf = null;
        boolean ncx = false;
        for (Path f : files) {
            String name = f.getFileName().toString().toLowerCase(Locale.ROOT);
            if (f.getParent().equals(folder) && name.endsWith(".opf")) opf = f;
            if (f.getParent().equals(folder) && name.endsWith(".ncx")) ncx = true;
            if (name.endsWith(".pdf") && pdf == null) pdf = f;
        }
        if (Files.exists(ncc)) {
            book.kind = Kind.DAISY202;
            readNcc(book, new String(Files.readAllBytes(ncc), StandardCharsets.UTF_8));
        } else if (opf != null && ncx) {
            book.kind = Kind.DAISY3;
            readDaisy3Opf(book, Xml.parse(Files.readAllBytes(opf)));
        } else if (Files.exists(mimetype) && new String(Files.readAllBytes(mimetype), StandardCharsets.US_ASCII).trim().equals("application/epub+zip")) {
            book.kind = Kind.EPUB;
            Document container = Xml.parse(Files.readAllBytes(folder.resolve("META-INF/container.xml")));
            Element rootfile = Xml.first(container.getDocumentElement(), "rootfile");
            readEpubOpf(book, Xml.parse(Files.readAllBytes(folder.resolve(rootfile.getAttribute("full-path")))));
        } else if (pdf != null) {
            book.kind = Kind.PDF;
            readPdf(book, pdf);
        } else {
            return null;
        }
        if (book.title == null || book.title.isEmpty()) book.title = id;
        if (book.identifier == null || book.identifier.isEmpty()) book.identifier = id;

        if (book.kind == Kind.EPUB) {
            byte[] zip = zipEpub(folder, files);
            book.resources.add(new Resource(id + ".epub", "application/epub+zip", zip.length, null, zip));
        } else {
            for (Path f : files) {
                String rel = folder.relativize(f).toString().replace('\\', '/');
                book.resources.add(new Resource(rel, mimeType(rel), Files.size(f), f, null));
            }
        }
        return book;
    }

    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    /** DAISY 2.02: the dc: and ncc: meta elements in the head of ncc.html. */
    private static void readNcc(Book book, String html) {
        Matcher m = META.matcher(html);
        while (m.find()) {
            Map<String, String> attrs = new LinkedHashMap<>();
            Matcher a = ATTR.matcher(m.group());
            while (a.find()) attrs.put(a.group(1).toLowerCase(Locale.ROOT), Xml.unescape(a.group(3) != null ? a.group(3) : a.group(4)));
            String name = attrs.getOrDefault("name", "").toLowerCase(Locale.ROOT);
            String content = attrs.getOrDefault("content", "").trim();
            switch (name) {
                case "dc:title": book.title = content; break;
                case "dc:creator": book.creators.add(content); break;
                case "dc:date": book.date = content; break;
                case "dc:language": book.language = content; break;
                case "dc:publisher": book.publisher = content; break;
                case "dc:subject": book.subject = content; break;
                case "dc:description": book.description = content; break;
                case "dc:identifier": book.identifier = content; break;
                case "ncc:narrator": book.narrator = content; break;
                case "ncc:totaltime": book.seconds = seconds(content); break;
                default: break;
            }
        }
    }

    /** DAISY 3: dc-metadata (dc:Title, ...) and x-metadata (dtb:totalTime, dtb:narrator) of the OPF. */
    private static void readDaisy3Opf(Book book, Document opf) {
        for (Element e : Xml.descendants(opf.getDocumentElement())) {
            String name = Xml.local(e).toLowerCase(Locale.ROOT);
            if (Xml.prefix(e).equals("dc")) {
                dublinCore(book, name, e.getTextContent().trim());
            } else if (name.equals("meta")) {
                String metaName = e.getAttribute("name");
                if (metaName.equalsIgnoreCase("dtb:totalTime")) book.seconds = seconds(e.getAttribute("content"));
                if (metaName.equalsIgnoreCase("dtb:narrator")) book.narrator = e.getAttribute("content");
            }
        }
    }

    private static void readEpubOpf(Book book, Document opf) {
        for (Element e : Xml.descendants(opf.getDocumentElement())) {
            if (Xml.prefix(e).equals("dc")) dublinCore(book, Xml.local(e).toLowerCase(Locale.ROOT), e.getTextContent().trim());
        }
    }

    private static void dublinCore(Book book, String name, String value) {
        switch (name) {
            case "title": if (book.title == null) book.title = value; break;
            case "creator": book.creators.add(value); break;
            case "date": book.date = value; break;
            case "language": book.language = value; break;
            case "publisher": book.publisher = value; break;
            case "subject": book.subject = value; break;
            case "description": book.description = value; break;
            case "identifier": book.identifier = value; break;
            default: break;
        }
    }

    private static final Pattern PDF_INFO = Pattern.compile("/(Title|Author|Subject|Keywords|CreationDate|Lang)\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");

    /** PDF: the Info dictionary's Title, Author, Keywords (subject), CreationDate, the catalog's Lang; title else from the file name. */
    private static void readPdf(Book book, Path pdf) throws IOException {
        String text = new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1);
        Matcher m = PDF_INFO.matcher(text);
        while (m.find()) {
            String value = m.group(2).replaceAll("\\\\(.)", "$1");
            switch (m.group(1)) {
                case "Title": book.title = value; break;
                case "Author": book.creators.add(value); break;
                case "Subject": book.description = value; break;
                case "Keywords": book.subject = value; break;
                case "Lang": book.language = value; break;
                case "CreationDate":
                    Matcher d = Pattern.compile("D:(\\d{4})(\\d{2})(\\d{2})").matcher(value);
                    if (d.find()) book.date = d.group(1) + "-" + d.group(2) + "-" + d.group(3);
                    break;
                default: break;
            }
        }
        if (book.title == null) {
            String name = pdf.getFileName().toString();
            book.title = name.substring(0, name.length() - 4).replace('-', ' ').replace('_', ' ');
        }
    }

    /** "1:02:03", "00:00:09", "0:00:03.689", "12.5s" to whole seconds. */
    static int seconds(String clock) {
        String s = clock.trim().toLowerCase(Locale.ROOT).replace("npt=", "");
        try {
            // Of SMIL's clock units only "ms" and "s" are read here; a value in "h" or "min" fails
            // to parse and gives 0, as does any other unreadable clock.
            if (s.endsWith("ms")) return (int) Math.round(Double.parseDouble(s.substring(0, s.length() - 2)) / 1000);
            if (s.endsWith("s")) return (int) Math.round(Double.parseDouble(s.substring(0, s.length() - 1)));
            double total = 0;
            for (String part : s.split(":")) total = total * 60 + Double.parseDouble(part);
            return (int) Math.round(total);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** EPUB container: "mimetype" first and stored, the rest deflated; fixed times so the bytes never change. */
    private static byte[] zipEpub(Path folder, List<Path> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = Files.readAllBytes(folder.resolve("mimetype"));
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            first.setCompressedSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            first.setTime(0L);
            zip.putNextEntry(first);
            zip.write(mimetype);
            zip.closeEntry();
            for (Path f : files) {
                String rel = folder.relativize(f).toString().replace('\\', '/');
                if (rel.equals("mimetype")) continue;
                ZipEntry entry = new ZipEntry(rel);
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static String mimeType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "html": case "htm": return "text/html";
            case "xhtml": return "application/xhtml+xml";
            case "smil": return "application/smil";
            case "wav": return "audio/x-wav";
            case "mp3": return "audio/mpeg";
            case "mp4": case "m4a": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "opf": return "text/xml";
            case "ncx": return "application/x-dtbncx+xml";
            case "xml": return "application/x-dtbook+xml";
            case "res": return "application/x-dtbresource+xml";
            case "css": return "text/css";
            case "pdf": return "application/pdf";
            case "epub": return "application/epub+zip";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "properties": case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }
}
