/*
 * Pairs a server with its sessions, storing the list reference it is given, so later changes to
 * that list show through getSessions.
 */
package be.jalrato.daisyonlineandroid.app.core.model.server;

import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;

import java.util.List;

public class SessionServer {
    private final Server server;
    private final List<Session> sessions;

    public SessionServer(Server server, List<Session> sessions) {
        this.server = server;
        this.sessions = sessions;
    }

    public Server getServer() {
        return server;
    }

    public List<Session> getSessions() {
        return sessions;
    }
    /**
     * False for a null list as well as an empty one.
     */
    public boolean hasSessions(){return sessions!=null && !sessions.isEmpty();}
}
