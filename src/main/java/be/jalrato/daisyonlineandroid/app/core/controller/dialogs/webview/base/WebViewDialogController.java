/*
 * Fetches the URL cached under DIALOG_WEBVIEW_URL through NetworkUtil and passes each emitted
 * string to the UI handler's renderUrl. One Disposable field holds whatever is pending, either the
 * request or the retry timer, so initialize, every retry and destroy all act on that same
 * subscription.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.webview.base;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.util.NetworkUtil;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class WebViewDialogController extends BaseController {
    private final UIHandler uiHandler;

    private String url;

    private Disposable disposable;

    public WebViewDialogController(WebViewDialogController.UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    private void init() {
        // The field is still null when this runs, so null is the fallback given to the cache
        // lookup.
        url = Cache.get(Key.DIALOG_WEBVIEW_URL, url);
    }

    public void initialize() {
        loadWebView();
    }

    public void loadWebView() {
        // Disposing the earlier request or timer first leaves at most one pending subscription.
        if (disposable != null) disposable.dispose();

        disposable = NetworkUtil.get(url).
                observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    uiHandler.renderUrl(page);
                }, error -> {
                    // On any error a message is shown and a 5000 ms main-thread timer calls
                    // loadWebView again, so retries repeat every five seconds until a load
                    // succeeds or destroy runs.
                    uiHandler.renderError(R.string.error_no_internet);

                    // try again
                    disposable = Observable.timer(5000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(s -> {
                        // Here disposable is the timer itself, cleared before loadWebView replaces
                        // it.
                        disposable.dispose();
                        disposable = null;

                        loadWebView();
                    });
                });
    }

    public interface UIHandler {
        void renderUrl(String url);

        void renderError(int errorResId);
    }

    @Override
    protected void destroy() {
        super.destroy();

        if (disposable != null) disposable.dispose();
    }
}
