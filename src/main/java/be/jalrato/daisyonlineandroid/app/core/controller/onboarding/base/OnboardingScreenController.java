/*
 * Loads an onboarding HTML page from the app's assets and adds a style block whose text,
 * background and link colours follow the current theme and night mode. It then hands the styled
 * page to the UIHandler. initialize asks the IHtmlAssetSource for the asset name, reads and styles
 * the page, and calls renderContent once. getWebResource serves onboarding images from the same
 * assets, so the page's image links load locally.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.onboarding.base;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebResourceResponse;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class OnboardingScreenController extends BaseController {
    private final Context context;
    private final IHtmlAssetSource assetSource;
    protected final UIHandler uiHandler;

    public OnboardingScreenController(UIHandler uiHandler, Context context) {
        this(uiHandler, context, new IHtmlAssetSource() {
            @Override
            public String getHtmlAssetSource() {
                return "";
            }
        });
    }

    public OnboardingScreenController(UIHandler uiHandler, Context context, IHtmlAssetSource assetSource) {
        this.uiHandler = uiHandler;
        this.context = context;
        this.assetSource = assetSource;
    }

    /**
     * Reads the asset as UTF-8 and rejoins its lines with '\n', so no trailing newline is added.
     * The style block then goes right after every "<head>" tag, since String.replace changes all
     * matches. A page with no "<head>" tag gets no styling.
     */
    private String getHtmlFromAssetSource(String assetSource) {
        StringBuilder htmlBuilder = new StringBuilder();

        try (InputStream inputStream = context.getAssets().open(assetSource);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            boolean firstLine = true;
            while ((line = reader.readLine()) != null) {
                if (!firstLine) {
                    htmlBuilder.append('\n');
                } else {
                    firstLine = false;
                }
                htmlBuilder.append(line);
            }
        } catch (IOException ignored) {
            // A missing or unreadable asset leaves the content empty or partial
        }

        // Colours are resolved when this runs, from resources and the night-mode flag, so a theme
        // change only shows once the page is built again.
        String css = "<style>\n" +
                "  body {\n" +
                "    font-family: Arial, sans-serif;\n" +
                "    margin: 20px;\n" +
                "    padding: 0;\n" +
                "    color: " + getHexColor(R.color.high_contrast_text_color) + ";\n" +
                "    background-color: " + (isNightMode(context) ? "#303030" : "#FFFFFF") + ";\n" +
                "  }\n" +
                "\n" +
                "  h1 {\n" +
                "    text-align: center;\n" +
                "  }\n" +
                "\n" +
                "  p {\n" +
                "    line-height: 1.6;\n" +
                "  }\n" +
                "\n" +
                "  a {\n" +
                "    color: " + getHexColor(R.color.hyperlink_text_color) + ";\n" +
                "    text-decoration: none;\n" +
                "  }\n" +
                "</style>";

        String htmlString = htmlBuilder.toString();
        return htmlString.replace("<head>", "<head>\n" +
                "" + css + "");
    }

    /**
     * Turns an ARGB resource colour into CSS hex by dropping the alpha byte: opaque 0xFF336699
     * prints as "ff336699", and characters 2 to 8 give "#336699".
     */
    private String getHexColor(int colorId) {
        return "#" + Integer.toHexString(ContextCompat.getColor(this.context, colorId)).substring(2, 8);
    }

    private boolean isNightMode(Context context) {
        // Keeps only the night bits of uiMode and compares them with UI_MODE_NIGHT_YES, so both
        // "not night" and "undefined" count as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public void initialize() {
        // The asset is read and styled on the calling thread before renderContent is called.
        this.uiHandler.renderContent(this.getHtmlFromAssetSource(assetSource.getHtmlAssetSource()));
    }

    public WebResourceResponse getWebResource(String url) {
        try {
            if (url.contains("onboarding_images")) {
                if (url.startsWith("http://")) {
                    url = url.replace("http://", "");
                }
                return new WebResourceResponse("image/png", null, context.getAssets().open(url));
            }
            // Returns null for other urls and whenever the asset cannot be opened.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public interface UIHandler {
        void renderContent(String htmlContent);
    }

    public interface IHtmlAssetSource {
        String getHtmlAssetSource();
    }
}
