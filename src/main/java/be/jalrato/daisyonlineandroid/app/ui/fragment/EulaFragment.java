package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.EulaController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class EulaFragment extends BaseFragment<EulaController> implements EulaController.UIHandler {

    protected WebView webView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller.initialize();
    }

    @Override
    protected EulaController createController() {
        return new EulaController(this);
    }

    @Override
    protected void bindViews(View view) {
        webView = view.findViewById(R.id.webview_eula);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_eula;
    }

    @Override
    public void renderEula(String eulaUrl) {
        webView.loadUrl(eulaUrl);
    }
}
