/*
 * Maps a user signed in through OpenID Connect to the shared "user" table, storing bearer, refresh
 * token and ID token next to the base columns. The public constructor first builds the base
 * identity from the ID token's subject and username, then copies all three tokens in. setTokens
 * can later replace all three together. The ID token column is turned to and from text by
 * IDTokenPersister.
 */
package be.jalrato.daisyonlineandroid.app.core.model.user;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.app.core.persister.IDTokenPersister;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class OpenIDConnectUser extends User {

    /**
     * tokens and its ID token must be non-null, since the private constructor calls getSubject on
     * the ID token before any field is set.
     */
    public OpenIDConnectUser(Server server, Tokens tokens) {
        this(server, tokens.getIDToken());
        setTokens(tokens);
    }
    private OpenIDConnectUser(Server server, IDToken idToken) {
        super(server, idToken.getSubject(), idToken.getUsername());
    }

    @SuppressWarnings("unused")
    OpenIDConnectUser() {
        super();
    }

    @DatabaseField
    private String bearer = "";
    @DatabaseField(columnName = "refresh_token")
    private String refreshToken = "";
    @DatabaseField(columnName = "id_token", persisterClass = IDTokenPersister.class)
    private IDToken idToken;

    public void setTokens(Tokens tokens) {
        bearer = tokens.getBearer();
        refreshToken = tokens.getRefreshToken();
        idToken = tokens.getIDToken();
    }

    public String getBearer() {
        return bearer;
    }
    public String getRefreshToken() {
        return refreshToken;
    }
    public IDToken getIDToken() {
        return idToken;
    }
}
