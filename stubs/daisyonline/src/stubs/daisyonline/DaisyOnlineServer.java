// Stand-in DAISY Online server for local runs and tests; SOAP 1.1 over HTTP on loopback, sessions by cookie, books served from a folder.
package stubs.daisyonline;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Endpoints, under http://localhost:PORT:
 * <ul>
 * <li>POST /daisy/service: every DAISY Online operation, routed on the element inside the SOAP
 * Body (so requests without a SOAPAction header work too).</li>
 * <li>GET /daisy/logon with "Authorization: Bearer &lt;access token&gt;": the OpenID Connect logon;
 * answers 200 with the session cookie.</li>
 * <li>GET (or HEAD) /daisy/files/&lt;contentId&gt;/&lt;localURI&gt;: the files listed by
 * getContentResources, for a session whose user may read that content; byte ranges supported.</li>
 * </ul>
 * Faults are SOAP faults with HTTP 500 whose detail element names the DAISY Online fault
 * (noActiveSessionFault, invalidOperationFault, invalidParameterFault, operationNotSupportedFault,
 * internalServerErrorFault).
 */
public final class DaisyOnlineServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_OIDC_URL = "http://localhost:8766/oidc";
    static final String COOKIE = "DAISYSESSION";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String DAISY_NS = "http://www.daisy.org/ns/daisy-online/";
    static final String BOOKMARK_NS = "http://www.daisy.org/z3986/2005/bookmark/";

    /** A SOAP fault; {@code name} is the DAISY Online fault element put in the detail. */
    static final class Fault extends Exception {
        final String name;

        Fault(String name, String reason) {
            super(reason);
            this.name = name;
        }
    }

    static final class Session {
        final String id;
        final Accounts.User user;
        boolean readingSystemSet;
        /** Content lists made by searches in this session, by contentListRef. */
        final Map<String, List<String>> results = new HashMap<>();
        int nextRef = 1;

        Session(String id, Accounts.User user) {
            this.id = id;
            this.user = user;
        }
    }

    final Library library;
    final Accounts accounts;
    private final BearerTokens bearerTokens;
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private final HttpServer http;
    private final ExecutorService executor;

    private DaisyOnlineServer(int port, Path booksDir, Path dataDir, String oidcUrl) throws IOException {
        library = new Library(booksDir);
        accounts = new Accounts(dataDir);
        bearerTokens = new BearerTokens(oidcUrl);
        // Binds to the loopback address only, so just this machine can reach it, whereas a real
        // DAISY Online service is reached by reading systems over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "daisyonline-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/daisy/", this::handle);
        http.start();
    }

    /**
     * Starts on loopback; port 0 takes a free port. The users and announcements are read from
     * the folder "daisyonline" beside booksDir when it has users.properties (the repository
     * layout stubs/books + stubs/daisyonline), else the built-in demo/demo user is used.
     */
    public static DaisyOnlineServer start(int port, Path booksDir) throws IOException {
        Path sibling = booksDir.toAbsolutePath().normalize().getParent();
        Path dataDir = sibling == null ? null : sibling.resolve("daisyonline");
        return start(port, booksDir, dataDir != null && Files.exists(dataDir.resolve("users.properties")) ? dataDir : null, DEFAULT_OIDC_URL);
    }

    /** dataDir may be null (built-in demo/demo user); oidcUrl is where the access-token keys are fetched (&lt;oidcUrl&gt;/v2/keys). */
    public static DaisyOnlineServer start(int port, Path booksDir, Path dataDir, String oidcUrl) throws IOException {
        return new DaisyOnlineServer(port, booksDir, dataDir, oidcUrl);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The service URL for servers.json, e.g. http://localhost:8765/daisy/service. */
    public String url() {
        return "http://localhost:" + port() + "/daisy/service";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Usage: [--port 8765] [--books stubs/books] [--data stubs/daisyonline] [--oidc http://localhost:8766/oidc] */
    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        Path books = Paths.get("stubs/books");
        Path data = Paths.get("stubs/daisyonline");
        String oidc = DEFAULT_OIDC_URL;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--books": books = Paths.get(args[i + 1]); break;
                case "--data": data = Paths.get(args[i + 1]); break;
                case "--oidc": oidc = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        DaisyOnlineServer server = start(port, books, Files.exists(data.resolve("users.properties")) ? data : null, oidc);
        System.out.println("DAISY Online stand-in at " + server.url() + " (books: " + books.toAbsolutePath().normalize()
                + ", " + server.library.catalogue().size() + " books, " + server.library.periodicals().size() + " periodicals; users: "
                + String.join(", ", server.accounts.users.keySet()) + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.equals("/daisy/service")) {
                if (!ex.getRequestMethod().equals("POST")) {
                    send(ex, 405, "text/plain", "POST a SOAP envelope here".getBytes(StandardCharsets.UTF_8));
                } else {
                    soap(ex);
                }
            } else if (path.equals("/daisy/logon")) {
                bearerLogon(ex);
            } else if (path.startsWith("/daisy/files/")) {
                file(ex, path.substring("/daisy/files/".length()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/xml; charset=utf-8", fault("internalServerErrorFault", "Server", String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        byte[] request;
        try (InputStream in = ex.getRequestBody()) {
            request = in.readAllBytes();
        }
        String host = host(ex);
        String response;
        Headers extra = new Headers();
        try {
            Document doc;
            try {
                doc = Xml.parse(request);
            } catch (IOException e) {
                throw new Fault("invalidParameterFault", e.getMessage());
            }
            Element body = Xml.child(doc.getDocumentElement(), "Body");
            List<Element> ops = body == null ? List.of() : Xml.children(body);
            if (!Xml.local(doc.getDocumentElement()).equals("Envelope") || ops.isEmpty()) {
                throw new Fault("invalidParameterFault", "expected a SOAP Envelope with an operation in its Body");
            }
            Element op = ops.get(0);
            synchronized (lock) {
                response = envelope(operation(Xml.local(op), op, cookie(ex), host, extra));
            }
        } catch (Fault f) {
            send(ex, 500, "text/xml; charset=utf-8", fault(f.name, f.name.equals("invalidParameterFault")
                    || f.name.equals("noActiveSessionFault") ? "Client" : "Server", f.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().putAll(extra);
        send(ex, 200, "text/xml; charset=utf-8", response.getBytes(StandardCharsets.UTF_8));
    }

    private void bearerLogon(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        String userName;
        try {
            userName = bearerTokens.verify(token);
        } catch (BearerTokens.InvalidToken e) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Bearer error=\"invalid_token\", error_description=\"" + e.getMessage() + "\"");
            send(ex, 401, "text/plain", ("invalid_token: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (lock) {
            Accounts.User user = accounts.users.get(userName);
            if (user == null) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Bearer error=\"forbidden\", error_description=\"no library account for " + userName + "\"");
                send(ex, 403, "text/plain", ("forbidden: no library account for " + userName).getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", newSession(user));
        }
        send(ex, 200, "text/plain", "logged on".getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String rawRest) throws IOException {
        if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        int slash = rawRest.indexOf('/');
        String contentId = decode(slash < 0 ? rawRest : rawRest.substring(0, slash));
        String localUri = slash < 0 ? "" : decode(rawRest.substring(slash + 1));
        Library.Resource resource;
        synchronized (lock) {
            Session session = sessions.get(cookie(ex));
            if (session == null) {
                send(ex, 401, "text/plain", "no active session".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Library.Book book = library.book(contentId);
            resource = book == null ? null : book.resource(localUri);
            if (resource == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!mayRead(session.user, book)) {
                send(ex, 403, "text/plain", "content not issued".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        byte[] bytes = resource.bytes != null ? resource.bytes : Files.readAllBytes(resource.file);
        long start = 0, end = bytes.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single byte range is honoured. A header with several ranges, or with a number
        // that fails to parse, gets the whole file with 200, while HTTP also allows several ranges
        // in one multipart/byteranges reply.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).trim().split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    start = Math.max(0, bytes.length - Long.parseLong(r[1]));
                } else {
                    start = Long.parseLong(r[0]);
                    if (!r[1].isEmpty()) end = Math.min(end, Long.parseLong(r[1]));
                }
                if (start > end || start >= bytes.length) {
                    ex.getResponseHeaders().add("Content-Range", "bytes */" + bytes.length);
                    send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            } catch (NumberFormatException ignored) {
                start = 0;
                end = bytes.length - 1;
            }
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        byte[] part = java.util.Arrays.copyOfRange(bytes, (int) start, (int) end + 1);
        send(ex, status, resource.mimeType, part);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "localhost:" + port() : host;
    }

    /** The session id from a Cookie header; the client sends back the whole Set-Cookie value. */
    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split("[;,]")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=")) return p.substring(COOKIE.length() + 1);
            }
        }
        return null;
    }

    private static String decode(String s) {
        return URI.create("x:/" + s.replace(" ", "%20")).getPath().substring(1);
    }

    static String encodePath(String s) {
        StringBuilder b = new StringBuilder();
        for (String seg : s.split("/", -1)) {
            if (b.length() > 0) b.append('/');
            b.append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- SOAP

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Envelope xmlns=\"" + SOAP_NS + "\"><Body>" + body + "</Body></Envelope>";
    }

    private static String fault(String name, String code, String reason) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:" + code + "</faultcode><faultstring>" + Xml.esc(name + ": " + reason) + "</faultstring>"
                + "<detail><" + name + " xmlns=\"" + DAISY_NS + "\"><reason>" + Xml.esc(reason) + "</reason></" + name + "></detail>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    /** The response element of the operation (with the DAISY Online namespace). */
    static String response(String op, String inner) {
        return "<" + op + "Response xmlns=\"" + DAISY_NS + "\">" + inner + "</" + op + "Response>";
    }

    private String operation(String op, Element params, String cookie, String host, Headers headers) throws Fault {
        if (op.equals("logOn")) {
            return logOn(params, headers);
        }
        Session session = cookie == null ? null : sessions.get(cookie);
        if (session == null) {
            throw new Fault("noActiveSessionFault", "no active session; call logOn first");
        }
        switch (op) {
            case "logOff":
                sessions.remove(session.id);
                return response(op, "<logOffResult>true</logOffResult>");
            case "getServiceAttributes":
                return response(op, serviceAttributes());
            case "setReadingSystemAttributes":
                return setReadingSystemAttributes(session, params);
            default:
                break;
        }
        if (!session.readingSystemSet) {
            throw new Fault("invalidOperationFault", "setReadingSystemAttributes must be called first in a session");
        }
        Accounts.User user = session.user;
        switch (op) {
            case "getContentList":
                return getContentList(session, params);
            case "getContentMetadata":
                return metadata(user, content(params));
            case "getContentResources":
                return getContentResources(user, content(params), host);
            case "issueContent":
                return response(op, "<issueContentResult>" + issue(user, content(params)) + "</issueContentResult>");
            case "returnContent":
                return response(op, "<returnContentResult>" + giveBack(user, content(params)) + "</returnContentResult>");
            case "getBookmarks":
                return getBookmarks(user, content(params));
            case "setBookmarks":
                return setBookmarks(user, params);
            case "getServiceAnnouncements":
                return getServiceAnnouncements(user);
            case "markAnnouncementsAsRead":
                return markAnnouncementsAsRead(user, params);
            case "getQuestions":
                return response(op, "<questions>" + new Questions(this, session).answer(params) + "</questions>");
            default:
                throw new Fault("operationNotSupportedFault", op + " is not supported by this service");
        }
    }

    private String logOn(Element params, Headers headers) throws Fault {
        String username = Xml.text(params, "username");
        String password = Xml.text(params, "password");
        if (username == null || password == null) throw new Fault("invalidParameterFault", "logOn needs username and password");
        Accounts.User user = accounts.check(username, password);
        if (user == null && username.isEmpty()) {
            // The extra OpenID Connect login sends an access token as the password.
            try {
                user = accounts.users.get(bearerTokens.verify(password));
            } catch (BearerTokens.InvalidToken ignored) {
                user = null;
            }
        }
        if (user == null) return response("logOn", "<logOnResult>false</logOnResult>");
        headers.add("Set-Cookie", newSession(user));
        return response("logOn", "<logOnResult>true</logOnResult>");
    }

    private String newSession(Accounts.User user) {
        byte[] id = new byte[16];
        random.nextBytes(id);
        StringBuilder hex = new StringBuilder();
        for (byte b : id) hex.append(String.format("%02x", b));
        Session session = new Session(hex.toString(), user);
        sessions.put(session.id, session);
        return COOKIE + "=" + session.id + "; Path=/daisy; HttpOnly";
    }

    /**
     * Every session gets the same fixed attributes, whatever reading system logged on, whereas a
     * real service reports its own selection methods, optional operations and bookmark interval.
     */
    private static String serviceAttributes() {
        return "<serviceAttributes>"
                + "<serviceProvider id=\"stand-in-library\"/>"
                + "<service id=\"stand-in-daisy-online\"/>"
                + "<supportedContentSelectionMethods><method>OUT_OF_BAND</method><method>BROWSE</method></supportedContentSelectionMethods>"
                + "<supportsServerSideBack>false</supportsServerSideBack>"
                + "<supportsSearch>true</supportsSearch>"
                + "<supportedUplinkAudioCodecs/>"
                + "<supportsAudioLabels>false</supportsAudioLabels>"
                + "<supportedOptionalOperations><operation>SET_BOOKMARKS</operation><operation>GET_BOOKMARKS</operation>"
                + "<operation>DYNAMIC_MENUS</operation><operation>SERVICE_ANNOUNCEMENTS</operation></supportedOptionalOperations>"
                + "<configuration><setBookmarksInterval>60</setBookmarksInterval></configuration>"
                + "</serviceAttributes>";
    }

    private static String setReadingSystemAttributes(Session session, Element params) throws Fault {
        Element rsa = Xml.child(params, "readingSystemAttributes");
        if (rsa == null || Xml.text(rsa, "manufacturer") == null || Xml.text(rsa, "model") == null
                || Xml.text(rsa, "version") == null || Xml.child(rsa, "config") == null) {
            throw new Fault("invalidParameterFault", "readingSystemAttributes needs manufacturer, model, version and config");
        }
        session.readingSystemSet = true;
        return response("setReadingSystemAttributes", "<setReadingSystemAttributesResult>true</setReadingSystemAttributesResult>");
    }

    private static String content(Element params) throws Fault {
        String id = Xml.text(params, "contentID");
        if (id == null || id.isEmpty()) throw new Fault("invalidParameterFault", "contentID missing");
        return id;
    }

    // ---------------------------------------------------------------- lists

    /** The ids in a content list, or null when the list does not exist. */
    List<String> list(Session session, String id) {
        Accounts.User user = session.user;
        List<String> ids = new ArrayList<>();
        switch (id) {
            case "new":
                ids.addAll(user.fresh);
                return ids;
            case "issued":
                for (String c : user.issued) {
                    Library.Book b = library.book(c);
                    if (b == null || !b.isEdition()) ids.add(c);
                }
                return ids;
            // The expired list is always empty here, whereas a service that ends loans lists there
            // the content whose loan has run out.
            case "expired":
                return ids;
            case "wishes":
            case "wishlist":
                ids.addAll(user.wishes);
                return ids;
            case "reservations":
                ids.addAll(user.reservations);
                return ids;
            case "subscriptions":
                ids.addAll(user.subscriptions);
                return ids;
            case "periodicals":
            case "newspapers":
                for (Library.Periodical p : library.periodicals()) ids.add(p.id);
                return ids;
            case "mostread": {
                List<Library.Book> books = library.catalogue();
                books.sort(Comparator.comparing((Library.Book b) -> -accounts.issueCounts.getOrDefault(b.id, 0)));
                for (Library.Book b : books) ids.add(b.id);
                return ids;
            }
            case "books":
            case "radioplays":
            case "lectures":
                for (Library.Book b : library.catalogue()) {
                    String s = b.subject.toLowerCase(Locale.ROOT);
                    boolean radioplay = s.contains("radio"), lecture = s.contains("lecture");
                    if (id.equals("books") ? !radioplay && !lecture : id.equals("radioplays") ? radioplay : lecture) ids.add(b.id);
                }
                return ids;
            case "booklist-newest": {
                List<Library.Book> books = library.catalogue();
                books.sort(Comparator.comparing((Library.Book b) -> b.date).reversed());
                for (Library.Book b : books) ids.add(b.id);
                return ids;
            }
            default:
                break;
        }
        if (id.startsWith("category-")) {
            for (Library.Book b : library.catalogue()) if (Questions.slug(b.subject).equals(id.substring(9))) ids.add(b.id);
            return ids;
        }
        List<String> found = session.results.get(id);
        return found == null ? null : new ArrayList<>(found);
    }

    private String getContentList(Session session, Element params) throws Fault {
        String id = Xml.text(params, "id");
        if (id == null || id.isEmpty()) throw new Fault("invalidParameterFault", "getContentList needs an id");
        List<String> ids = list(session, id);
        if (ids == null) throw new Fault("invalidParameterFault", "no content list with id " + id);
        int first = number(Xml.text(params, "firstItem"), 0);
        int last = number(Xml.text(params, "lastItem"), -1);
        int total = ids.size();
        if (first < 0) first = 0;
        if (last < 0 || last >= total) last = total - 1;
        StringBuilder b = new StringBuilder();
        b.append("<contentList id=\"").append(Xml.esc(id)).append("\" totalItems=\"").append(total).append('"');
        if (total > 0 && first <= last) b.append(" firstItem=\"").append(first).append("\" lastItem=\"").append(last).append('"');
        b.append('>');
        for (int i = first; i <= last && i < total; i++) {
            String cid = ids.get(i);
            Library.Book book = library.book(cid);
            Library.Periodical periodical = library.periodical(cid);
            String title = book != null ? book.title : periodical != null ? periodical.title : cid;
            String date = book != null ? book.date : periodical != null && !periodical.editions.isEmpty() ? periodical.editions.get(0).date : "";
            b.append("<contentItem id=\"").append(Xml.esc(cid)).append('"');
            if (!date.isEmpty()) b.append(" lastModifiedDate=\"").append(Xml.esc(date)).append("T00:00:00\"");
            // Labels are always text with lang en and never audio, in line with
            // supportsAudioLabels false in the service attributes, unlike services that offer
            // audio labels.
            b.append("><label lang=\"en\"><text>").append(Xml.esc(title)).append("</text></label></contentItem>");
        }
        b.append("</contentList>");
        return response("getContentList", b.toString());
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- content

    boolean mayRead(Accounts.User user, Library.Book book) {
        return user.issued.contains(book.id) || (book.isEdition() && user.subscriptions.contains(book.periodicalId));
    }

    private String metadata(Accounts.User user, String id) throws Fault {
        Library.Book book = library.book(id);
        Library.Periodical periodical = library.periodical(id);
        if (book == null && periodical == null) throw new Fault("invalidParameterFault", "no content with id " + id);
        StringBuilder m = new StringBuilder();
        if (periodical != null) {
            Library.Book latest = periodical.editions.isEmpty() ? null : periodical.editions.get(0);
            m.append("<contentMetadata category=\"NEWSPAPER\" requiresReturn=\"false\"><metadata>");
            m.append("<title>").append(Xml.esc(periodical.title)).append("</title>");
            m.append("<identifier>").append(Xml.esc(periodical.id)).append("</identifier>");
            m.append("<publisher>").append(Xml.esc(periodical.publisher)).append("</publisher>");
            m.append("<format>").append(latest != null ? latest.kind.format : Library.Kind.DAISY202.format).append("</format>");
            if (latest != null) m.append("<date>").append(Xml.esc(latest.date)).append("</date>");
            m.append("<description>").append(Xml.esc(periodical.description)).append("</description>");
            if (!periodical.language.isEmpty()) m.append("<language>").append(Xml.esc(periodical.language)).append("</language>");
            // A periodical always reports size 0 here because it has no files of its own; each
            // edition reports its own size as a book.
            m.append("<size>0</size>");
            m.append("<meta name=\"editions\" content=\"").append(periodical.editions.size()).append("\"/>");
            m.append("<meta name=\"subscribed\" content=\"").append(user.subscriptions.contains(periodical.id)).append("\"/>");
            m.append("</metadata></contentMetadata>");
            return response("getContentMetadata", m.toString());
        }
        boolean audio = book.hasAudio();
        boolean text = book.kind != Library.Kind.DAISY202 || book.resources.stream().anyMatch(r -> r.localUri.equals("content.html"));
        m.append("<contentMetadata category=\"").append(book.isEdition() ? "NEWSPAPER" : "BOOK")
                .append("\" requiresReturn=\"").append(!book.isEdition()).append("\"><metadata>");
        m.append("<title>").append(Xml.esc(book.title)).append("</title>");
        m.append("<identifier>").append(Xml.esc(book.identifier)).append("</identifier>");
        if (!book.publisher.isEmpty()) m.append("<publisher>").append(Xml.esc(book.publisher)).append("</publisher>");
        m.append("<format>").append(book.kind.format).append("</format>");
        if (!book.date.isEmpty()) m.append("<date>").append(Xml.esc(book.date)).append("</date>");
        if (!book.subject.isEmpty()) m.append("<type>").append(Xml.esc(book.subject)).append("</type>");
        if (!book.language.isEmpty()) m.append("<language>").append(Xml.esc(book.language)).append("</language>");
        if (!book.description.isEmpty()) m.append("<description>").append(Xml.esc(book.description)).append("</description>");
        for (String c : book.creators) m.append("<creator>").append(Xml.esc(c)).append("</creator>");
        if (book.narrator != null) m.append("<narrator>").append(Xml.esc(book.narrator)).append("</narrator>");
        m.append("<size>").append(book.size()).append("</size>");
        meta(m, "includesAudio", String.valueOf(audio));
        meta(m, "includesText", String.valueOf(text));
        if (book.seconds > 0) meta(m, "audioDuration", String.valueOf(book.seconds));
        if (!book.subject.isEmpty()) meta(m, "categories", book.subject);
        if (book.date.length() >= 4) meta(m, "publishedYear", book.date.substring(0, 4));
        if (!book.date.isEmpty()) meta(m, "availableDate", book.date);
        String issuedOn = user.issuedOn.get(book.id);
        // expireDate is always 30 days after the day of issue, and it is only reported. mayRead
        // and the expired list ignore it, so a loan here never ends by date.
        if (issuedOn != null && !book.isEdition()) meta(m, "expireDate", LocalDate.parse(issuedOn).plusDays(30).toString());
        m.append("</metadata></contentMetadata>");
        return response("getContentMetadata", m.toString());
    }

    private static void meta(StringBuilder m, String name, String content) {
        m.append("<meta name=\"").append(Xml.esc(name)).append("\" content=\"").append(Xml.esc(content)).append("\"/>");
    }

    private String getContentResources(Accounts.User user, String id, String host) throws Fault {
        Library.Book book = library.book(id);
        if (book == null) {
            throw new Fault("invalidParameterFault", library.periodical(id) != null
                    ? id + " is a periodical: ask for the resources of one of its editions" : "no content with id " + id);
        }
        if (!mayRead(user, book)) throw new Fault("invalidParameterFault", "content " + id + " is not issued to " + user.name);
        StringBuilder b = new StringBuilder("<resources>");
        String base = "http://" + host + "/daisy/files/" + encodePath(book.id) + "/";
        for (Library.Resource r : book.resources) {
            b.append("<resource uri=\"").append(Xml.esc(base + encodePath(r.localUri)))
                    .append("\" mimeType=\"").append(Xml.esc(r.mimeType))
                    .append("\" size=\"").append(r.size)
                    .append("\" localURI=\"").append(Xml.esc(r.localUri)).append("\"/>");
        }
        b.append("</resources>");
        return response("getContentResources", b.toString());
    }

    /** Issues a book (or an edition) or subscribes to a periodical. */
    boolean issue(Accounts.User user, String id) throws Fault {
        if (library.periodical(id) != null) {
            user.subscriptions.add(id);
            return true;
        }
        Library.Book book = library.book(id);
        if (book == null) throw new Fault("invalidParameterFault", "no content with id " + id);
        if (user.issued.add(id)) {
            user.issuedOn.put(id, LocalDate.now().toString());
            accounts.issueCounts.merge(id, 1, Integer::sum);
        }
        user.fresh.remove(id);
        user.reservations.remove(id);
        return true;
    }

    /** Returns a book or ends a subscription; false when the user did not have it. */
    boolean giveBack(Accounts.User user, String id) throws Fault {
        if (library.periodical(id) != null) return user.subscriptions.remove(id);
        if (library.book(id) == null) throw new Fault("invalidParameterFault", "no content with id " + id);
        user.issuedOn.remove(id);
        user.bookmarks.remove(id);
        return user.issued.remove(id);
    }

    // ---------------------------------------------------------------- bookmarks

    private String getBookmarks(Accounts.User user, String id) throws Fault {
        Library.Book book = library.book(id);
        if (book == null) throw new Fault("invalidParameterFault", "no content with id " + id);
        String set = user.bookmarks.get(id);
        if (set == null) {
            set = "<bookmarkSet xmlns=\"" + BOOKMARK_NS + "\"><title><text>" + Xml.esc(book.title) + "</text></title><uid>"
                    + Xml.esc(book.identifier) + "</uid></bookmarkSet>";
        }
        return response("getBookmarks", set);
    }

    private String setBookmarks(Accounts.User user, Element params) throws Fault {
        String id = content(params);
        Library.Book book = library.book(id);
        if (book == null) throw new Fault("invalidParameterFault", "no content with id " + id);
        Element set = Xml.child(params, "bookmarkSet");
        if (set == null || Xml.text(set, "uid") == null) throw new Fault("invalidParameterFault", "setBookmarks needs a bookmarkSet with a uid");
        for (Element bookmark : Xml.children(set)) {
            String name = Xml.local(bookmark);
            if ((name.equals("bookmark") || name.equals("lastmark")) && Xml.text(bookmark, "ncxRef") == null) {
                throw new Fault("invalidParameterFault", name + " without ncxRef");
            }
        }
        StringBuilder b = new StringBuilder();
        Xml.write(set, BOOKMARK_NS, b);
        user.bookmarks.put(id, b.toString());
        return response("setBookmarks", "<setBookmarksResult>true</setBookmarksResult>");
    }

    // ---------------------------------------------------------------- announcements

    private String getServiceAnnouncements(Accounts.User user) {
        StringBuilder b = new StringBuilder("<announcements>");
        for (Accounts.Announcement a : accounts.announcements) {
            if (user.readAnnouncements.contains(a.id)) continue;
            b.append("<announcement id=\"").append(Xml.esc(a.id)).append("\" type=\"").append(Xml.esc(a.type))
                    .append("\" priority=\"").append(a.priority).append("\"><label lang=\"en\"><text>")
                    .append(Xml.esc(a.text)).append("</text></label></announcement>");
        }
        b.append("</announcements>");
        return response("getServiceAnnouncements", b.toString());
    }

    private String markAnnouncementsAsRead(Accounts.User user, Element params) throws Fault {
        Element read = Xml.child(params, "read");
        List<String> ids = new ArrayList<>();
        for (Element item : read == null ? List.<Element>of() : Xml.children(read, "item")) ids.add(item.getTextContent().trim());
        for (String id : ids) {
            if (accounts.announcements.stream().noneMatch(a -> a.id.equals(id))) {
                throw new Fault("invalidParameterFault", "no announcement with id " + id);
            }
        }
        user.readAnnouncements.addAll(ids);
        return response("markAnnouncementsAsRead", "<markAnnouncementsAsReadResult>true</markAnnouncementsAsReadResult>");
    }
}
