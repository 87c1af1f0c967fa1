/*
 * Declares one action, selecting a given SessionServer.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.server.SessionServer;

public interface IServerSelectController {
    void select(SessionServer sessionServer);
}
