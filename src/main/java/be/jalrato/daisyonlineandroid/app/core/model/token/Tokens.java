/*
 * Gson maps a token response onto these fields, with IDTokenParser turning the id_token string
 * into an IDToken. The string fields start as empty strings.
 */
package be.jalrato.daisyonlineandroid.app.core.model.token;

import be.jalrato.daisyonlineandroid.app.core.parser.IDTokenParser;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class Tokens {

    @SerializedName("access_token")
    private String accessToken = "";
    @SerializedName("token_type")
    private String tokenType = "";
    @SerializedName("refresh_token")
    private String refreshToken = "";
    @SerializedName("id_token")
    @JsonAdapter(IDTokenParser.class)
    private IDToken idToken;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Joins the type and token with a space, so type "Bearer" and token "abc" give "Bearer abc".
     */
    public String getBearer() {
        return tokenType + " " + accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public IDToken getIDToken() {
        return idToken;
    }

}
