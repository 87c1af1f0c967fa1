/*
 * Lets the user pick a server and either reuse a stored session for it or log in. At construction,
 * every stored Server is paired with the sessions that belong to it, and that list is handed to
 * the UI. Picking a server with sessions makes its first session current and opens the main
 * screen. Otherwise the server is placed in the cache and login is shown. A hasSelected flag lets
 * only the first pick act until the controller resumes.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IServerSelectController;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

public class ServerSelectController extends DisposableController implements IServerSelectController {

	private final UIHandler uiHandler;

	private DatabaseManager databaseManager;
	private SessionManager sessionManager;
	private List<SessionServer> sessionServers;
	/**
	 * Set by the first select call and cleared in resume, so repeated taps act only once.
	 */
	private boolean hasSelected;

	public ServerSelectController(UIHandler uiHandler) {
		this.uiHandler = uiHandler;
		this.init();
	}

	@Override
	protected void resume() {
		super.resume();
		hasSelected = false;
	}

	public void initialize() {
		uiHandler.renderServers(sessionServers);
		// Also tells the UI when some session is already available.
		if (sessionManager.isSessionAvailable()) {
			uiHandler.renderSessionAvailable();
		}
	}

	public void onboadingClicked() {
		uiHandler.renderOnboarding();
	}

	@Override
	public void select(SessionServer sessionServer) {
		if (!hasSelected) {
			hasSelected = true;
			List<Session> sessions = sessionServer.getSessions();

			if (!sessions.isEmpty()) {
				// Prevent UI from asking for username and password if there are sessions
				Session sessionToUse = sessions.get(0);
				// When a server has several sessions, the first in the list is used.
				sessionManager.setCurrent(sessionToUse);
				uiHandler.renderMain();
			} else {
				// The chosen server is handed to the login step through the cache rather than as
				// an argument.
				Cache.put(Key.SELECTED_SERVER, sessionServer.getServer());
				uiHandler.renderLogin();
			}
		}
	}

	private void init() {
		this.databaseManager = DatabaseManager.getInstance();
		this.sessionManager = SessionManager.getInstance();
		this.sessionServers = this.getSessionServers();
	}

	private List<SessionServer> getSessionServers() {
		List<SessionServer> sessionServers = new ArrayList<>();
		List<Server> servers = databaseManager.queryAll(Server.class);
		List<Session> sessions = sessionManager.getSessions();
		for (Server server : servers) {
			// Sessions are matched with Server.equals. A server with none gets an empty list,
			// which sends select to login.
			List<Session> serverSessions = Stream.of(sessions)
					.filter(session -> session.getServer().equals(server))
					.toList();
			sessionServers.add(new SessionServer(server, serverSessions));
		}

		return sessionServers;
	}

	/**
	 * UI handler for ServerSelectController
	 */
	public interface UIHandler {
		void renderServers(List<SessionServer> sessionServers);

		void renderLogin();

		void renderMain();

		void renderOnboarding();

		void renderSessionAvailable();
	}

}
