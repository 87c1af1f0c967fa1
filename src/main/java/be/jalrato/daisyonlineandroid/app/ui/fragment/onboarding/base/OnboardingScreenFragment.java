/*
 * Hosts one onboarding screen whose HTML comes from an OnboardingScreenController and is shown in
 * a WebView. After the base class sets up the views, onViewCreated installs a WebViewClient,
 * enables JavaScript and then starts the controller, which answers through renderContent. Every
 * request made by the page is first offered to the controller, so it can serve resources itself.
 * Links starting with http leave the app and open in whatever activity handles them. The WebView
 * is made visible only when renderContent supplies its content.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.base.OnboardingScreenController;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

public class OnboardingScreenFragment extends FragmentTab<Onboarding, OnboardingScreenController>
    implements OnboardingScreenController.UIHandler {

  protected WebView webView;
  protected TextView title;

  @Override protected OnboardingScreenController createController() {
    return new OnboardingScreenController(this, getContext());
  }

  @Override protected void bindViews(View view) {
    webView = view.findViewById(R.id.webview);
    title = view.findViewById(R.id.title);
  }

  @Override protected int getLayoutResource() {
    return R.layout.fragment_onboarding;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The controller gets the full URL string; a null answer means it has nothing to serve,
        // and the WebView loads the request normally.
        WebResourceResponse webResourceResponse =
            ((OnboardingScreenController)controller).getWebResource(request.getUrl().toString());

        if (webResourceResponse != null) {
          return webResourceResponse;
        }

        return super.shouldInterceptRequest(view, request);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Lowercasing lets HTTP links match, and the prefix also matches https; other schemes fall
        // through to the default handling.
        if (url.toLowerCase().startsWith("http")) {
          PackageManager packageManager = view.getContext().getPackageManager();
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          // The activity is started only when some app can handle the intent, so a device without
          // a browser does not throw; otherwise the WebView handles the link itself.
          if (browserIntent.resolveActivity(packageManager) != null) {
            view.getContext().startActivity(browserIntent);
            return true;
          }
        }

        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The default implementation of this overload forwards the URL string to the String
        // overload above, so newer platform versions still reach the http check.
        return super.shouldOverrideUrlLoading(view, request);
      }
    } );
    // JavaScript is turned on before initialize, so any content the controller renders can run its
    // scripts.
    webView.getSettings().setJavaScriptEnabled(true);

    controller.initialize();
  }

  @Override public void renderContent(String content) {
    // Base64 encoding keeps characters such as # or % in the HTML from being read as URL syntax by
    // loadData.
    webView.loadData(Base64.encodeToString(content.getBytes(), Base64.DEFAULT), "text/html", "base64");
    webView.setVisibility(View.VISIBLE);
  }
}
