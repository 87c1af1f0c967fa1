/*
 * Drives the about screen: initialize() asks the UI handler to draw the app version, then the
 * build number. The controller holds no data, so the handler decides what to show.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class AboutController extends BaseController {

    private final UIHandler uiHandler;

    public AboutController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public void initialize() {
        uiHandler.renderAppVersion();
        uiHandler.renderBuildNumber();
    }

    public interface UIHandler {
        void renderAppVersion();
        void renderBuildNumber();
    }
}
