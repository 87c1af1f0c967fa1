/*
 * Wraps a signed JWT ID token and its claims, parsed once in from. Parsing does not check the
 * signature. A caller checks the claims with validateClaims and the signature with signedBy
 * against an RSA JWK, which is turned into a public key from its modulus and exponent.
 */
package be.jalrato.daisyonlineandroid.app.core.model.token;

import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWK;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;

public class IDToken {

    private SignedJWT signedJWT;
    private JWTClaimsSet claimsSet;

    private IDToken(SignedJWT signedJWT, JWTClaimsSet claimsSet) {
        this.signedJWT = signedJWT;
        this.claimsSet = claimsSet;
    }

    /**
     * Returns null if the string cannot be parsed as a signed JWT, so callers must check the
     * result.
     */
    public static IDToken from(String token) {
        try {
            SignedJWT signedJWT = SignedJWT.parse(token);
            JWTClaimsSet claimsSet = signedJWT.getJWTClaimsSet();
            return new IDToken(signedJWT, claimsSet);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSubject() {
        return claimsSet.getSubject();
    }

    public String getUsername() {
        return (String) claimsSet.getClaim("preferred_username");
    }

    /**
     * Passes only if the token has not expired, its audience list contains aud, and its issuer
     * equals iss ignoring case. The token must carry an expiration, audience and issuer.
     */
    public boolean validateClaims(String aud, String iss) {
        return  !hasExpired() &&
                claimsSet.getAudience().contains(aud) &&
                claimsSet.getIssuer().equalsIgnoreCase(iss);
    }

    /**
     * Checks the signature only when accept approves the key. A rejected key or a JOSEException
     * both return false.
     */
    public boolean signedBy(JWK jwk) {
        try {
            if (accept(jwk)) {
                RSAKey key = new RSAKey.Builder(
                        new Base64URL(jwk.getN()),
                        new Base64URL(jwk.getE())
                ).build();

                return signedJWT.verify(new RSASSAVerifier(key));
            }
        } catch (JOSEException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The expiry time is compared in milliseconds with the device clock, with no allowance for
     * clock skew.
     */
    boolean hasExpired() {
        return claimsSet.getExpirationTime().getTime() < System.currentTimeMillis();
    }

    /**
     * Accepts the key only if it is a signing key, its algorithm and key id match the token header
     * ignoring case, and its modulus and exponent are non-empty.
     */
    private boolean accept(JWK jwk) {
        return  jwk.isSigningKey() &&
                jwk.getAlg().equalsIgnoreCase(signedJWT.getHeader().getAlgorithm().getName()) &&
                jwk.getKid().equalsIgnoreCase(signedJWT.getHeader().getKeyID()) &&
                !jwk.getN().isEmpty() &&
                !jwk.getE().isEmpty();
    }

    /**
     * Returns the token string exactly as it was parsed.
     */
    @Override
    public String toString() {
        return signedJWT.getParsedString();
    }

}
