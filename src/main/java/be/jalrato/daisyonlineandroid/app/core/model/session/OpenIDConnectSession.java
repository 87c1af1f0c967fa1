/*
 * A session for an OpenIDConnectUser: tokens live on the user, so the bearer and refresh getters
 * read from it and setTokens writes to it.
 */
package be.jalrato.daisyonlineandroid.app.core.model.session;

import android.util.Log;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.model.user.OpenIDConnectUser;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

public class OpenIDConnectSession extends Session<OpenIDConnectUser> {

    private static final String TAG = "OpenIDConnectSession";

    public OpenIDConnectSession(final OpenIDConnectUser user) {
        super(user);
    }

    /**
     * Sets the tokens on the user first so that the following DatabaseManager update persists the
     * new values.
     */
    public void setTokens(Tokens tokens) {
        Log.d(TAG, "[Log] setTokens");
        getUser().setTokens(tokens);
        DatabaseManager.getInstance().update(getUser());
    }

    public String getBearer(){
        return getUser().getBearer();
    }

    public String getRefreshToken(){
        return getUser().getRefreshToken();
    }
}
