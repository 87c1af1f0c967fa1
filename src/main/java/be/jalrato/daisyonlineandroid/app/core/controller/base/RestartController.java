/*
 * Chooses the first screen after a restart from the config and the saved settings.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.base;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

public abstract class RestartController extends DisposableController {

    //region UI Handler

    public interface UIHandler {

        void renderOnboarding();

        void renderRestartServerSelect();

        void renderRestartLogin();
    }

    //endregion

    //region Fields

    private final UIHandler uiHandler;

    //endregion

    //region Constructors

    public RestartController(UIHandler uiHandler) {
        
        this.uiHandler = uiHandler;
    }

    //endregion

    //region Render

    protected void renderStart(){

        // Onboarding is shown only when the config supports it and FIRST_RUN is true; a missing
        // setting counts as true, so a fresh install sees onboarding.
        if(Application.getInstance().getConfig().supportsOnboarding() &&
                SystemSettings.get(SystemSetting.FIRST_RUN, Boolean.class, true)){

            uiHandler.renderOnboarding();

        }else if(Application.getInstance().getConfig().getServerSelectMode() == ServerSelectMode.LIST){
            // Otherwise LIST mode shows server selection, and any other mode goes to login.
            uiHandler.renderRestartServerSelect();
        }else{
            uiHandler.renderRestartLogin();
        }
    }

    //endregion
}
