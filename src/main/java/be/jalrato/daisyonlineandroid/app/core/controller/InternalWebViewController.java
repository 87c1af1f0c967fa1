/*
 * Opens an in-app web page whose address has been left in Cache under Key.URL_TO_OPEN;
 * initialize() reads it and passes it unchanged to the UIHandler.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

public class InternalWebViewController extends BaseController {

    private final UIHandler uiHandler;

    public InternalWebViewController(UIHandler uiHandler){
        this.uiHandler = uiHandler;
    }

    /**
     * The URL must be put in Cache before this is called, since no other value is passed in.
     */
    public void initialize(){
        String url = Cache.get(Key.URL_TO_OPEN);
        uiHandler.renderUrl(url);
    }

    public interface UIHandler{
        void renderUrl(String url);
    }

}
