/*
 * Keeps the list of sessions and the current one, built from users stored in the database. A
 * config flag read once in the constructor decides whether initialize loads OpenID Connect
 * sessions or basic sessions for users with a stored password. The current session is restored
 * lazily from the LAST_ACTIVE_USER setting and persisted by setCurrent. disposeCurrent removes it
 * together with the user's stored content, subscriptions and scheduled work.
 */
package be.jalrato.daisyonlineandroid.app.core.session;

import androidx.work.WorkManager;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.BasicSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.model.user.OpenIDConnectUser;
import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import java.util.ArrayList;
import java.util.List;

/* Manages all the active sessions with all the services
 *
 */
public class SessionManager {

	/** vars **/
	private static final SessionManager ourInstance = new SessionManager();
	/**
	 * The instance is created eagerly when the class loads, so Application must already hold its
	 * config by then.
	 */
	public static SessionManager getInstance() {
		return ourInstance;
	}

	private final DatabaseManager databaseManager;
	private final boolean useOpenIDConnectAuthorization;

	private final List<Session> sessions;

	private Session mCurrent;

	/** constructor **/
	private SessionManager() {

	    this.databaseManager = DatabaseManager.getInstance();
		this.useOpenIDConnectAuthorization = Application.getInstance().getConfig()
				.useOpenIDConnectAuthorization();
		this.sessions = new ArrayList<>();
	}

	/** getter **/
	public List<Session> getSessions() {
		// Returns the live list, so changes made by callers affect isSessionAvailable and
		// setCurrent.
		return sessions;
	}
	public Session getCurrent() {

		// With no current session, the last active user is reloaded, and the result can still be
		// null if no id is stored or no session can be built.
		if (this.mCurrent == null) {
			tryRestoreLastSession();
		}

		return this.mCurrent;
	}

	/** methods **/
	public void initialize() {
		if (useOpenIDConnectAuthorization) {

			// Fill up all sessions
			List<OpenIDConnectUser> users = this.databaseManager.queryAll(OpenIDConnectUser.class);
			for (OpenIDConnectUser u : users) {
				this.sessions.add(new OpenIDConnectSession(u));
			}
		} else {

			// Get all the users with a password set
			List<BasicUser> users = this.databaseManager.queryNotNull(BasicUser.class, "password");

			// Add to all sessions
			for (BasicUser u : users) {
				this.sessions.add(new BasicSession(u));
			}
		}
	}

    /**
     * Returns true only when a stored user id maps to a session that create can build.
     */
    public boolean tryRestoreLastSession() {
	    String id = SystemSettings.get(SystemSetting.LAST_ACTIVE_USER);

	    if (id != null) {
            Session lastSession = create(id);

            if (lastSession != null) {
                setCurrent(lastSession);
                return true;
            }
        }

        return false;
    }

	public void setCurrent(Session s) {
		this.mCurrent = s;
		// Persisting the id lets tryRestoreLastSession reopen this user later, and s must be
		// non-null because its user is read.
		SystemSettings.set(SystemSetting.LAST_ACTIVE_USER, s.getUser().getId());

		// Repeated calls with the same session keep a single list entry.
		if (!this.sessions.contains(s)) {
			this.sessions.add(s);
		}
	}

	public void disposeCurrent() {
		if (this.mCurrent != null) {
			this.sessions.remove(this.mCurrent);
			// The user is captured before mCurrent is cleared because the deletes below still need
			// it.
			final User user = this.mCurrent.getUser();
			this.mCurrent = null;


			// Content, periodicals and subscriptions are deleted before the user row itself.
			databaseManager.exec(Content.class, () -> {

				for (Content content : user.getContentList())
					content.delete();
				for (Content content : user.getPeriodicalsList())
					content.delete();
				for (Subscription subscription : user.getSubscriptionList())
					subscription.delete();
			});

			databaseManager.delete(user);

			SystemSettings.remove(SystemSetting.LAST_ACTIVE_USER);

			// Cancels every WorkManager job, not only this user's.
			WorkManager.getInstance().cancelAllWork();
		}
	}

	public boolean isSessionAvailable() {
		// Reflects the list, not mCurrent, so it can be true while no current session is set.
		return !this.sessions.isEmpty();
	}

	/**
	 * Returns null when the user is missing, when a basic user has no stored password, or when any
	 * exception is thrown.
	 */
	private Session create(String userId) {

		try {
			if (useOpenIDConnectAuthorization) {
				OpenIDConnectUser user = this.databaseManager.queryById(OpenIDConnectUser.class, userId);

				if (user != null) {
					return new OpenIDConnectSession(user);
				}

			} else {
				BasicUser user = this.databaseManager.queryById(BasicUser.class, userId);

				if (user != null) {
					String password = user.getPassword();

					if (password != null) {
						return new BasicSession(user, password);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
