package be.jalrato.daisyonlineandroid.app.core.service.authentication.model;

/**
 * One key of a JWKS document, as Gson reads it. Only the RSA members are kept.
 */
public class JWK {

    private String kid;
    private String alg;
    private String use;
    private String n;
    private String e;

    public String getKid() {
        return kid;
    }

    public String getAlg() {
        return alg;
    }

    public String getN() {
        return n;
    }

    public String getE() {
        return e;
    }

    public boolean isSigningKey() {
        return "sig".equals(use);
    }
}
