package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.InternalWebViewController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

/**
 * Shows the web page cached under Key.URL_TO_OPEN (help, privacy and accessibility pages) inside
 * the app.
 */
public class InternalWebViewFragment extends BaseFragment<InternalWebViewController> implements InternalWebViewController.UIHandler {

    protected WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller.initialize();
    }

    @Override
    protected InternalWebViewController createController() {
        return new InternalWebViewController(this);
    }

    @Override
    protected void bindViews(View view) {
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links on the page open in this web view rather than in an external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_internal_webview;
    }

    @Override
    public void renderUrl(String url) {
        webView.loadUrl(url);
    }
}
