/*
 * Holds JWK keys in a list that starts empty; getKeys returns that live list.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication.model;

import java.util.ArrayList;
import java.util.List;

public class JWKS {

    private List<JWK> keys = new ArrayList<>();

    public JWKS() {
    }

    public List<JWK> getKeys() {
        return keys;
    }
}
