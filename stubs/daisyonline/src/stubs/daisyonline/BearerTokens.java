// Stand-in DAISY Online server for local runs and tests; checks OpenID Connect access tokens (RS256 JWTs) against the sign-in stand-in's keys.
package stubs.daisyonline;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The keys come from GET &lt;oidcUrl&gt;/v2/keys (a JWKS) and are fetched again when a token names
 * a key id not seen yet. A token is accepted when its RS256 signature verifies and it has not
 * expired; the user is its preferred_username, else its sub.
 */
final class BearerTokens {

    static final class InvalidToken extends Exception {
        InvalidToken(String message) {
            super(message);
        }
    }

    private final String oidcUrl;
    private final Map<String, PublicKey> keys = new HashMap<>();

    BearerTokens(String oidcUrl) {
        this.oidcUrl = oidcUrl;
    }

    /** Returns the user name the token was issued to. */
    synchronized String verify(String token) throws InvalidToken {
        String[] parts = token == null ? new String[0] : token.trim().split("\\.");
        if (parts.length != 3) throw new InvalidToken("not a JWT");
        String header, payload;
        byte[] signature;
        try {
            header = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
            payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            signature = Base64.getUrlDecoder().decode(parts[2]);
        } catch (IllegalArgumentException e) {
            throw new InvalidToken("bad base64url");
        }
        if (!"RS256".equals(string(header, "alg"))) throw new InvalidToken("alg must be RS256");
        String kid = string(header, "kid");
        PublicKey key = keys.get(kid);
        if (key == null) {
            fetchKeys();
            key = keys.get(kid);
        }
        if (key == null) throw new InvalidToken("unknown key " + kid);
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(key);
            rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!rsa.verify(signature)) throw new InvalidToken("bad signature");
        } catch (GeneralSecurityException e) {
            throw new InvalidToken("bad signature");
        }
        Long exp = number(payload, "exp");
        if (exp == null || exp * 1000 < System.currentTimeMillis()) throw new InvalidToken("expired");
        String user = string(payload, "preferred_username");
        if (user == null) user = string(payload, "sub");
        if (user == null) throw new InvalidToken("no subject");
        return user;
    }

    private void fetchKeys() throws InvalidToken {
        String json;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(oidcUrl + "/v2/keys").openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new InvalidToken("keys not reachable at " + oidcUrl);
        }
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(json);
        while (m.find()) {
            String jwk = m.group();
            String kid = string(jwk, "kid"), n = string(jwk, "n"), e = string(jwk, "e");
            if (kid == null || n == null || e == null || !"RSA".equals(string(jwk, "kty"))) continue;
            try {
                keys.put(kid, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, Base64.getUrlDecoder().decode(n)), new BigInteger(1, Base64.getUrlDecoder().decode(e)))));
            } catch (GeneralSecurityException | IllegalArgumentException ignored) {
                // a key that cannot be read is left out
            }
        }
    }

    /** Value of a string member of a flat JSON object (no escapes needed for the members read here). */
    static String string(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    static Long number(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? Long.valueOf(m.group(1)) : null;
    }
}
