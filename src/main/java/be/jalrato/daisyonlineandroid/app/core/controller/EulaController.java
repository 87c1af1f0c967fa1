package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class EulaController extends BaseController{

    private final UIHandler uiHandler;

    /**
     * Points at the eula.html file bundled in the app's assets.
     */
    private static final String EULA_PATH = "file:///android_asset/eula.html";

    public EulaController(UIHandler uiHandler){
        this.uiHandler = uiHandler;
    }

    public void initialize(){
        uiHandler.renderEula(EULA_PATH);
    }

    public interface UIHandler{
        void renderEula(String path);
    }

}
