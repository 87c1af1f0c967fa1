// Stand-in OpenID Connect sign-in server for local runs and tests; authorization-code flow with RS256 tokens signed by a key made at start.
package stubs.oidc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Endpoints under http://localhost:PORT/oidc (a path is matched on its end, so the ".../auth"
 * forms the app derives for its "extra" login work as well):
 * <ul>
 * <li>GET .../authorize and .../authorize/v2 (response_type=code, client_id, redirect_uri, scope,
 * optional state and nonce): a sign-in form; POST of the form checks the user and redirects (302)
 * to redirect_uri?code=...&amp;state=...</li>
 * <li>POST .../v2/token, .../token/v2 or .../token (form: grant_type=authorization_code with code
 * and redirect_uri, or grant_type=refresh_token with refresh_token; client_id and client_secret in
 * the form or by HTTP Basic): JSON with access_token, token_type "Bearer", expires_in,
 * refresh_token and id_token. Both tokens are RS256 JWTs; the ID token's iss is
 * http://HOST/oidc (HOST as the client called it), aud the client id.</li>
 * <li>GET .../v2/keys or .../keys: the JWKS with the one signing key.</li>
 * <li>GET .../.well-known/openid-configuration.</li>
 * </ul>
 * Users come from users.properties (NAME=PASSWORD), clients from clients.properties
 * (ID.secret, ID.redirect_uris comma-separated); without the files: demo/demo and the client
 * "daisyonlineandroid" / "local-stand-in" with redirect be.jalrato.daisyonlineandroid://oauth/callback.
 */
public final class OidcServer {

    public static final int DEFAULT_PORT = 8766;
    static final long ACCESS_TOKEN_SECONDS = 3600;
    static final long CODE_SECONDS = 300;

    private static final class Client {
        final String secret;
        final List<String> redirectUris = new ArrayList<>();

        Client(String secret) {
            this.secret = secret;
        }
    }

    private static final class Grant {
        final String user;
        final String clientId;
        final String redirectUri;
        final String nonce;
        final String scope;
        final long expires;

        Grant(String user, String clientId, String redirectUri, String nonce, String scope, long expires) {
            this.user = user;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.nonce = nonce;
            this.scope = scope;
            this.expires = expires;
        }
    }

    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private final String kid;
    private final HttpServer http;
    private final ExecutorService executor;

    private OidcServer(int port, Path dataDir) throws IOException {
        Properties u = load(dataDir, "users.properties");
        if (u == null) {
            u = new Properties();
            u.setProperty("demo", "demo");
        }
        for (String name : new TreeSet<>(u.stringPropertyNames())) users.put(name, u.getProperty(name));
        Properties c = load(dataDir, "clients.properties");
        if (c == null) {
            c = new Properties();
            c.setProperty("daisyonlineandroid.secret", "local-stand-in");
            c.setProperty("daisyonlineandroid.redirect_uris", "be.jalrato.daisyonlineandroid://oauth/callback");
        }
        for (String key : new TreeSet<>(c.stringPropertyNames())) {
            if (!key.endsWith(".secret")) continue;
            String id = key.substring(0, key.length() - ".secret".length());
            Client client = new Client(c.getProperty(key));
            for (String uri : c.getProperty(id + ".redirect_uris", "").split(",")) {
                if (!uri.trim().isEmpty()) client.redirectUris.add(uri.trim());
            }
            clients.put(id, client);
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        kid = "stand-in-" + Long.toHexString(random.nextLong() & 0xffffffffL);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oidc-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/oidc", this::handle);
        http.start();
    }

    /** Starts on loopback (port 0 takes a free port) with the built-in user demo/demo and client. */
    public static OidcServer start(int port) throws IOException {
        return new OidcServer(port, null);
    }

    /** dataDir holds users.properties and clients.properties (either may be missing). */
    public static OidcServer start(int port, Path dataDir) throws IOException {
        return new OidcServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The auth url for servers.json, e.g. http://localhost:8766/oidc. */
    public String url() {
        return "http://localhost:" + port() + "/oidc";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Usage: [--port 8766] [--data stubs/oidc] */
    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        Path data = Paths.get("stubs/oidc");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = Paths.get(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        OidcServer server = start(port, data);
        System.out.println("OpenID Connect stand-in at " + server.url() + " (users: " + String.join(", ", server.users.keySet())
                + "; clients: " + String.join(", ", server.clients.keySet()) + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String method = ex.getRequestMethod();
            if (path.endsWith("/authorize") || path.endsWith("/authorize/v2")) {
                if (method.equals("GET")) {
                    authorizeForm(ex, query(ex.getRequestURI().getRawQuery()), null);
                } else if (method.equals("POST")) {
                    authorizeSubmit(ex, query(body(ex)));
                } else {
                    send(ex, 405, "text/plain", "GET or POST");
                }
            } else if (path.endsWith("/token") || path.endsWith("/token/v2")) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain", "POST");
                } else {
                    token(ex, query(body(ex)));
                }
            } else if (path.endsWith("/keys")) {
                send(ex, 200, "application/json", jwks());
            } else if (path.endsWith("/.well-known/openid-configuration")) {
                String iss = issuer(ex);
                // The discovery document names no userinfo_endpoint, and handle routes no UserInfo
                // path, so such a request gets the 404 branch. OpenID Connect Discovery recommends
                // that a provider publish one, so a client that needs UserInfo finds nothing here.
                send(ex, 200, "application/json", "{\"issuer\":\"" + iss + "\",\"authorization_endpoint\":\"" + iss + "/authorize\","
                        + "\"token_endpoint\":\"" + iss + "/v2/token\",\"jwks_uri\":\"" + iss + "/v2/keys\","
                        + "\"response_types_supported\":[\"code\"],\"subject_types_supported\":[\"public\"],"
                        + "\"id_token_signing_alg_values_supported\":[\"RS256\"],\"scopes_supported\":[\"openid\",\"profile\"],"
                        + "\"grant_types_supported\":[\"authorization_code\",\"refresh_token\"]}");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void authorizeForm(HttpExchange ex, Map<String, String> q, String message) throws IOException {
        String clientId = q.getOrDefault("client_id", "");
        String redirectUri = q.getOrDefault("redirect_uri", "");
        Client client = clients.get(clientId);
        if (client == null || !client.redirectUris.contains(redirectUri)) {
            // Never redirect to an unregistered address: the error is shown here instead.
            send(ex, 400, "text/html; charset=utf-8", page("Sign-in error",
                    "<p>Unknown client or redirect_uri not registered for it.</p>"));
            return;
        }
        if (!"code".equals(q.get("response_type"))) {
            redirect(ex, redirectUri, "error=unsupported_response_type", q.get("state"));
            return;
        }
        StringBuilder hidden = new StringBuilder();
        for (String name : new String[]{"response_type", "client_id", "redirect_uri", "scope", "state", "nonce"}) {
            if (q.containsKey(name)) {
                hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(esc(q.get(name))).append("\">");
            }
        }
        send(ex, 200, "text/html; charset=utf-8", page("Sign in",
                (message == null ? "" : "<p role=\"alert\">" + esc(message) + "</p>")
                        + "<form method=\"post\">" + hidden
                        + "<p><label for=\"username\">User name</label> <input id=\"username\" name=\"username\" autocomplete=\"username\"></p>"
                        + "<p><label for=\"password\">Password</label> <input id=\"password\" name=\"password\" type=\"password\" autocomplete=\"current-password\"></p>"
                        + "<p><button type=\"submit\">Sign in</button></p></form>"));
    }

    private void authorizeSubmit(HttpExchange ex, Map<String, String> form) throws IOException {
        Client client = clients.get(form.getOrDefault("client_id", ""));
        String redirectUri = form.getOrDefault("redirect_uri", "");
        if (client == null || !client.redirectUris.contains(redirectUri) || !"code".equals(form.get("response_type"))) {
            authorizeForm(ex, form, null);
            return;
        }
        String user = form.getOrDefault("username", "");
        String password = users.get(user);
        if (password == null || !password.equals(form.getOrDefault("password", ""))) {
            authorizeForm(ex, form, "Wrong user name or password.");
            return;
        }
        String code = randomToken();
        synchronized (codes) {
            codes.put(code, new Grant(user, form.get("client_id"), redirectUri, form.get("nonce"),
                    form.getOrDefault("scope", "openid"), now() + CODE_SECONDS));
        }
        redirect(ex, redirectUri, "code=" + enc(code), form.get("state"));
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String clientId = form.get("client_id");
        String secret = form.get("client_secret");
        String basic = ex.getRequestHeaders().getFirst("Authorization");
        if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            clientId = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
            secret = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : null;
        }
        Client client = clientId == null ? null : clients.get(clientId);
        if (client == null || !client.secret.equals(secret)) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"oidc\"");
            send(ex, 401, "application/json", error("invalid_client", "unknown client or wrong secret"));
            return;
        }
        String grantType = form.getOrDefault("grant_type", "");
        Grant grant;
        // code_challenge and code_verifier are never read; the hidden fields at authorizeForm do
        // not even carry code_challenge into the form post. A code is therefore redeemed without
        // the PKCE check that an RFC 7636 server makes when the authorization request had a
        // challenge.
        if (grantType.equals("authorization_code")) {
            synchronized (codes) {
                grant = codes.remove(form.getOrDefault("code", ""));
            }
            if (grant == null || grant.expires < now() || !grant.clientId.equals(clientId)
                    || !grant.redirectUri.equals(form.getOrDefault("redirect_uri", ""))) {
                send(ex, 400, "application/json", error("invalid_grant", "code unknown, used, expired or issued for another client or redirect_uri"));
                return;
            }
        } else if (grantType.equals("refresh_token")) {
            synchronized (refreshTokens) {
                grant = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
            }
            if (grant == null || !grant.clientId.equals(clientId)) {
                send(ex, 400, "application/json", error("invalid_grant", "refresh token unknown or issued to another client"));
                return;
            }
        } else {
            send(ex, 400, "application/json", error("unsupported_grant_type", grantType));
            return;
        }
        String refresh = randomToken();
        synchronized (refreshTokens) {
            refreshTokens.put(refresh, new Grant(grant.user, grant.clientId, grant.redirectUri, null, grant.scope, Long.MAX_VALUE));
        }
        long now = now();
        String iss = issuer(ex);
        // An ID token is built for every grant, whatever scope was asked for. In OpenID Connect, a
        // request whose scope lacks openid is plain OAuth 2.0 and gets no ID token.
        StringBuilder id = new StringBuilder();
        id.append("{\"iss\":\"").append(json(iss)).append("\",\"sub\":\"").append(json(grant.user))
                .append("\",\"aud\":\"").append(json(grant.clientId)).append("\",\"iat\":").append(now)
                .append(",\"auth_time\":").append(now).append(",\"exp\":").append(now + ACCESS_TOKEN_SECONDS)
                .append(",\"preferred_username\":\"").append(json(grant.user)).append("\",\"name\":\"").append(json(grant.user)).append('"');
        if (grant.nonce != null) id.append(",\"nonce\":\"").append(json(grant.nonce)).append('"');
        id.append('}');
        String access = "{\"iss\":\"" + json(iss) + "\",\"sub\":\"" + json(grant.user) + "\",\"aud\":\"daisy-online\",\"client_id\":\""
                + json(grant.clientId) + "\",\"scope\":\"" + json(grant.scope) + "\",\"iat\":" + now + ",\"exp\":" + (now + ACCESS_TOKEN_SECONDS)
                + ",\"preferred_username\":\"" + json(grant.user) + "\",\"jti\":\"" + randomToken() + "\"}";
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        send(ex, 200, "application/json", "{\"access_token\":\"" + sign(access) + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                + ACCESS_TOKEN_SECONDS + ",\"refresh_token\":\"" + refresh + "\",\"id_token\":\"" + sign(id.toString())
                + "\",\"scope\":\"" + json(grant.scope) + "\"}");
    }

    private String jwks() {
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        return "{\"keys\":[{\"kty\":\"RSA\",\"use\":\"sig\",\"alg\":\"RS256\",\"kid\":\"" + kid + "\",\"n\":\""
                + b64(unsigned(key.getModulus())) + "\",\"e\":\"" + b64(unsigned(key.getPublicExponent())) + "\"}]}";
    }

    /** Compact JWS with RS256 over the given claims. */
    private String sign(String claims) {
        String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"" + kid + "\"}";
        String input = b64(header.getBytes(StandardCharsets.UTF_8)) + "." + b64(claims.getBytes(StandardCharsets.UTF_8));
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(keyPair.getPrivate());
            rsa.update(input.getBytes(StandardCharsets.US_ASCII));
            return input + "." + b64(rsa.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String issuer(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "localhost:" + ex.getLocalAddress().getPort();
        return "http://" + host + "/oidc";
    }

    private static void redirect(HttpExchange ex, String redirectUri, String params, String state) throws IOException {
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + params + (state != null ? "&state=" + enc(state) : "");
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/html; charset=utf-8", page("Signed in", "<p><a href=\"" + esc(location) + "\">Continue</a></p>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String error(String code, String description) {
        return "{\"error\":\"" + code + "\",\"error_description\":\"" + json(description) + "\"}";
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(k, v);
        }
        return map;
    }

    private static Properties load(Path dir, String name) throws IOException {
        if (dir == null || !Files.exists(dir.resolve(name))) return null;
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve(name))) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return b64(b);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b.length > 1 && b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }
}
