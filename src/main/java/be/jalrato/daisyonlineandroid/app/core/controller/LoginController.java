/*
 * Drives the login screen: it picks the server from configuration, the cache or the database,
 * renders it through a UI callback and starts one of two login kinds. A typed username and
 * password go through a basic login, while an authorization code returned from an external sign-in
 * goes through an OpenID Connect login or an extra flow that first trades the code for a password.
 * Login results come back through the Login.Callback methods, and the isLoading flag blocks a
 * second attempt until a failure or stop clears it.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.model.input.InputType;
import be.jalrato.daisyonlineandroid.app.core.model.login.BasicLogin;
import be.jalrato.daisyonlineandroid.app.core.model.login.OpenIDConnectLogin;
import be.jalrato.daisyonlineandroid.app.core.model.login.base.Login;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.AuthUtil;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.ServiceUnavailableException;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.model.Input;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import io.reactivex.disposables.Disposable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Login.Callback, so each Login started here reports to this controller through
 * onRequested, onSuccess and onFail.
 */
public class LoginController extends DisposableController implements Login.Callback {

    private final UIHandler uiHandler;

    private Config config;

    private SessionManager sessionManager;

    private DatabaseManager databaseManager;

    /**
     * Holds the list of servers only in TOGGLE mode and is null otherwise, which decides whether
     * initialize offers a server list.
     */
    private List<Server> servers;

    private Server server;

    private boolean isLoading;

    /**
     * The attempt now in flight, kept so cancelLogin can reach it.
     */
    private Login login;

    public LoginController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    /**
     * Meant to be called once the UI is ready. The server list is shown only when there are
     * several servers and no session is current yet. An authorization code is looked for only when
     * the selected server has a main or extra auth setting.
     */
    public void initialize() {
        if (config.supportsAcceptEula()) {
            uiHandler.renderAcceptEula();
        }
        if (servers != null && sessionManager.getCurrent() == null) {
            uiHandler.renderServers(servers);
        }
        renderServer(server);
        renderLoading(isLoading);
        if (server.getAuth() != null) {
            uiHandler.renderInputControlsHidden();
            tryLogin();
        }
        if (server.getExtraAuth() != null) {
            tryExtraLogin();
        }
    }

    public void onBoardingClicked() {
        Cache.put(Key.ONBOARDING_FROM_LOGIN, true);
        uiHandler.renderOnBoarding();
    }

    /**
     * Only opens the extra external authorization page and always returns true; the login itself
     * runs later in initialize through tryExtraLogin.
     */
    public boolean tryExtraAuthLogin() {
        uiHandler.renderExternalLogin(AuthUtil.extraExternalAuthorizationUrl(server.getExtraAuth()));
        return true;
    }

    /**
     * Checks run in order and each early exit returns false: an attempt already loading, no
     * network, a server with external auth (which opens its authorization page instead), invalid
     * input, then an EULA that is supported but not accepted. Once every input is valid, the map
     * must hold USERNAME and PASSWORD entries.
     */
    public boolean tryLogin(Map<InputType, Input> inputs, boolean acceptedEULA, boolean stayLoggedIn) {
        if (isLoading) {
            return false;
        }
        if (!NetworkManager.getInstance().online()) {
            uiHandler.renderError(R.string.error_no_internet);
            return false;
        }
        if (server.getAuth() != null) {
            uiHandler.renderExternalLogin(AuthUtil.externalAuthorizationUrl(server.getAuth()));
            return false;
        }
        if (!validateInput(inputs.values())) {
            return false;
        }
        if (config.supportsAcceptEula() && !acceptedEULA) {
            uiHandler.renderMessage(R.string.error_eula_not_accepted);
            return false;
        }
        renderLoading(true);
        final String username = inputs.get(InputType.USERNAME).getContent();
        final String password = inputs.get(InputType.PASSWORD).getContent();
        login = new BasicLogin(server, username, password, stayLoggedIn);
        addDisposable(login.execute(this));
        return true;
    }

    /**
     * Compares by reference, so selecting the same instance again skips re-rendering, while an
     * equal but distinct instance renders again.
     */
    public void select(Server server) {
        if (this.server == server) {
            return;
        }
        this.server = server;
        renderServer(server);
    }

    public void cancelLogin() {
        if (login != null) {
            login.cancel();
        }
    }

    public void renderError(int errorRes) {
        uiHandler.renderError(errorRes);
    }

    private void init() {
        config = Application.getInstance().getConfig();
        databaseManager = DatabaseManager.getInstance();
        sessionManager = SessionManager.getInstance();
        setServer(Application.getInstance().getConfig().getServerSelectMode());
    }

    /**
     * NONE uses the first stored server. LIST uses only the cached selection. TOGGLE loads every
     * server and falls back to the first one when nothing is cached.
     */
    private void setServer(final ServerSelectMode selectMode) {
        switch (selectMode) {
            case NONE:
                servers = null;
                server = databaseManager.queryAll(Server.class).get(0);
                break;
            case LIST:
                servers = null;
                server = Cache.get(Key.SELECTED_SERVER);
                break;
            case TOGGLE:
                servers = databaseManager.queryAll(Server.class);
                server = Cache.get(Key.SELECTED_SERVER);
                if (server == null) {
                    server = servers.get(0);
                }
                break;
        }
    }

    private void renderServer(final Server server) {
        uiHandler.renderServer(server);
        uiHandler.renderInputTypes(InputType.USERNAME, server.getUsernameInputType());
        uiHandler.renderInputTypes(InputType.PASSWORD, server.getPasswordInputType());
    }

    /**
     * Reads the code through Cache.remove; if no code is present, nothing is started and the
     * loading state is left as it was.
     */
    private void tryLogin() {
        final String authorizationCode = Cache.remove(Key.AUTHORIZATION_CODE);
        if (authorizationCode != null) {
            renderLoading(true);
            login = new OpenIDConnectLogin(server, authorizationCode);
            addDisposable(login.execute(this));
        }
    }

    /**
     * The extra flow first asks the service for a password in exchange for the code, then runs a
     * basic login with an empty username and stay-logged-in set. A failure in the exchange clears
     * loading and shows the exception's message.
     */
    private void tryExtraLogin() {
        final String authorizationCode = Cache.remove(Key.AUTHORIZATION_CODE);
        if (authorizationCode != null) {
            renderLoading(true);
            addDisposable(ServiceManager.getInstance().requestExtraOpenIDConnectLogin(server, authorizationCode)
                    .subscribe(password -> addDisposable((login = new BasicLogin(server, "", password, true)).execute(this)), e -> {
                        renderLoading(false);
                        uiHandler.renderError(e.getMessage());
                    }));
        }
    }

    /**
     * Keeps the guard flag and the rendered spinner in step, so every change of loading state
     * should go through here.
     */
    private void renderLoading(final boolean isLoading) {
        this.isLoading = isLoading;
        uiHandler.renderLoading(isLoading);
    }

    /**
     * Stops at the first invalid input; an empty collection counts as valid.
     */
    private boolean validateInput(final Collection<Input> inputs) {
        for (final Input input : inputs) {
            if (!input.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void stop() {
        // Clears loading after the parent stop so a stopped screen does not keep blocking a later
        // tryLogin.
        super.stop();
        renderLoading(false);
    }

    @Override
    public void onRequested(final Disposable disposable) {
        // Adds disposables the login hands back, so they are tracked with those added in tryLogin.
        addDisposable(disposable);
    }

    @Override
    public void onSuccess(final Session session) {
        // Loading is not cleared here because the UI moves on to the main screen.
        sessionManager.setCurrent(session);
        uiHandler.renderMain();
    }

    @Override
    public void onFail(final Throwable throwable) {
        // Database and service-unavailable errors show their raw message. Any other error gets the
        // generic login-failed text unless its message contains a SOAP faultstring.
        renderLoading(false);
        if (throwable instanceof SQLException) {
            uiHandler.renderError(throwable.getMessage());
            return;
        }
        if (throwable instanceof ServiceUnavailableException) {
            uiHandler.renderError(throwable.getMessage());
            return;
        }
        if (throwable != null) {
            throwable.printStackTrace();
        }
        if (TextUtils.isEmpty(throwable.getMessage()) || !throwable.getMessage().contains("faultstring")) {
            uiHandler.renderError(R.string.error_login_failed);
            return;
        }
        final String message = throwable.getMessage();
        // For account related faults, show the server's own fault text as HTML
        if (message.contains("organisatieaccount") || message.contains("account.provider.example")) {
            // DOTALL lets the match span line breaks and the lazy group stops at the first closing
            // tag, so for "<faultstring>Bad\nname</faultstring>" group 1 is "Bad\nname".
            final Pattern pattern = Pattern.compile("<faultstring>(.*?)</faultstring>", Pattern.DOTALL);
            final Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                uiHandler.renderHtmlError(matcher.group(1));
                return;
            }
        }
        // Reached when a faultstring carries neither marker or no complete faultstring element is
        // found.
        uiHandler.renderError(R.string.error_login_failed);
    }

    /**
     * Rendering callbacks the controller drives; the controller holds no view itself and shows
     * everything through these calls.
     */
    public interface UIHandler {

        void renderAcceptEula();

        void renderError(int errorRes);

        void renderError(String error);

        void renderLoading(boolean loading);

        void renderServer(final Server server);

        void renderInputTypes(final InputType inputType, be.jalrato.daisyonlineandroid.app.core.enums.InputType type);

        void renderServers(List<Server> servers);

        void renderMessage(int messageRes);

        void renderMain();

        void renderExternalLogin(Uri uri);

        void renderOnBoarding();

        void renderHtmlError(String html);

        void renderHtmlError(int htmlRes);

        void renderInputControlsHidden();

    }

}
