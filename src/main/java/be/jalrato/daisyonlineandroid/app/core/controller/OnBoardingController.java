/*
 * Drives a fixed sequence of onboarding tabs and decides where the app goes once the last tab is
 * passed. initialize hands the whole tab list to the UI and marks position 0. updatePosition and
 * setTab track which tab is shown, and onNextButtonClicked either steps forward or finishes.
 * Finishing clears the first-run setting and picks one exit screen. The controller keeps only the
 * current index and leaves all drawing to the UIHandler.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.UIConstants;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import java.util.List;

public class OnBoardingController extends BaseController {

    /**
     * Shared by all instances; positions in this list are the positions the UI reports back.
     */
    private static final List<Tab<Onboarding>> tabs = getTabs();
    private final UIHandler uiHandler;
    private int currentTab = 0;

    public OnBoardingController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    private static List<Tab<Onboarding>> getTabs(){
        return UIConstants.ONBOARDING_NAVIGATION_TABS_ANDERSLEZEN;
    }

    public void initialize() {
        uiHandler.renderTabs(tabs);
        updatePosition(0);
    }

    /**
     * Records a position the UI reports, such as after a swipe, without rendering a tab. The
     * button takes its finish form only on the last index, e.g. index 2 of three tabs.
     */
    public void updatePosition(int position) {
        if (position == tabs.size() - 1)
            uiHandler.renderButton(true);
        else
            uiHandler.renderButton(false);

        currentTab = position;
    }

    /**
     * Renders only when the index changes, so repeating the current position does nothing.
     */
    public void setTab(int position) {
        if (currentTab != position) {
            currentTab = position;
            uiHandler.renderTab(position, tabs.get(position));
        }
    }

    /**
     * Below the last index this advances one tab; on the last index it completes onboarding.
     */
    public void onNextButtonClicked() {
        if (currentTab < tabs.size() - 1) {
            currentTab = currentTab + 1;
            uiHandler.renderTab(currentTab, tabs.get(currentTab));
        }
        else {
            SystemSettings.set(SystemSetting.FIRST_RUN, false);

            // Taking the flag out of the cache means it affects only this finish; false is used
            // when the flag is absent.
            Boolean fromLogin = Cache.remove(Key.ONBOARDING_FROM_LOGIN, false);
            // Exit order: back to the caller if onboarding was opened from login, else the main
            // screen if a session is restored, else server list or login depending on the
            // configured select mode.
            if (fromLogin)
                uiHandler.renderBack();
            else if (SessionManager.getInstance().tryRestoreLastSession())
                uiHandler.renderMain();
            else if (Application.getInstance().getConfig().getServerSelectMode() == ServerSelectMode.LIST)
                uiHandler.renderServerSelect();
            else
                uiHandler.renderLogin();
        }
    }

    public interface UIHandler {
        void renderTab(int position, Tab<Onboarding> tab);

        void renderTabs(List<Tab<Onboarding>> tabs);

        void renderMain();

        void renderLogin();

        void renderServerSelect();

        void renderButton(boolean finish);

        void renderBack();
    }

}
