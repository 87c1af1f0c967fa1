/*
 * Shows HTML text in a dialog's WebView and sends tapped links out to other apps. The controller
 * is created through createController and started in onViewCreated; it pushes content back through
 * renderUrl or renderError. Both paths wrap the text in a light or dark style that follows the
 * device's night mode before loading it. Link taps are caught by the WebViewClient set in
 * bindViews: a link that an installed app can open is handed to that app, and any other link stays
 * inside the WebView.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.webview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.webview.base.WebViewDialogController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

public class WebViewDialogFragment extends BaseDialogFragment<WebViewDialogController> implements WebViewDialogController.UIHandler, BaseDialogFragment.DialogContainer {

    private WebView web_view;
    /**
     * A link whose URL equals this value is always loaded inside the WebView instead of being
     * passed to another app.
     */
    private String lastUrl = "";

    public WebViewDialogFragment() {}

    @Override
    public int getTitle() {
        return R.string.announcements;
    }

    @Override
    public DialogContainerButton getNegativeButton() {
        return null;
    }

    @Override
    public DialogContainerButton getPositiveButton() {
        // Only a confirm button is offered; its second argument is null.
        return new DialogContainerButton(R.string.action_label_confirm, null);
    }

    @Override
    public DialogContainerButton getNeutralButton() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has set up the view, so any render callback from the
        // controller finds web_view in place.
        controller.initialize();
    }

    @Override
    protected WebViewDialogController createController() {
        return new WebViewDialogController(this);
    }

    @Override
    protected void bindViews(@NonNull View view) {
        web_view = view.findViewById(R.id.web_view);

        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // open the link in an external app instead
                String url = request.getUrl().toString();

                // Returning false lets the WebView load the URL itself.
                if(url.equals(lastUrl)) return false;

                PackageManager packageManager = view.getContext().getPackageManager();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // A null result means no installed app handles the URL, so it falls through and
                // the WebView loads it instead.
                if (browserIntent.resolveActivity(packageManager) != null) {
                    view.getContext().startActivity(browserIntent);
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_web_view;
    }

    @Override
    protected DialogContainer getDialogContainer() {
        return this;
    }

    /**
     * The style is added before "</head>" when the text has a head, and otherwise the text is
     * wrapped in a full page. For example "<p>Hi</p>" in dark mode becomes
     * "<html><head><style>body { background-color: #000000; color: #FFFFFF;
     * }</style></head><body><p>Hi</p></body></html>".
     */
    private String applyDarkModeStyle(@NonNull String html, boolean darkMode) {
        String colorBackground = darkMode ? "#000000" : "#FFFFFF";
        String colorText = darkMode ? "#FFFFFF" : "#000000";
        String style = "<style>body { background-color: " + colorBackground + "; color: " + colorText + "; }</style>";

        if (html.contains("<head>")) {
            return html.replace("</head>", style + "</head>");
        } else {
            return "<html><head>" + style + "</head><body>" + html + "</body></html>";
        }
    }

    @Override
    public void renderError(int strResId) {
        // The error message is rendered as HTML, so it gets the same night-mode styling as normal
        // content.
        renderUrl(getString(strResId));
    }

    @Override
    public void renderUrl(@NonNull String text) {
        // Masks out the night-mode bits of uiMode, so the result is true only when the device is
        // in night mode.
        boolean darkModeFlag = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String htmlContent = applyDarkModeStyle(text, darkModeFlag);

        web_view.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
    }
}
