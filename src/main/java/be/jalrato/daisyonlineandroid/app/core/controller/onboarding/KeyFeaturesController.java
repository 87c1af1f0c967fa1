/*
 * Builds the onboarding "key features" screen as a list of icon, title and description entries.
 * Each entry is kept only if the app Config or the current server supports it. The server comes
 * from the active session, or else from the first entry in the bundled servers.json asset. The
 * kept entries are then sorted into a flavor-specific display order and passed to the UI handler
 * once the base screen has initialized.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.onboarding;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.BuildFlavor;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.base.OnboardingScreenController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.parser.ServerResourcesParser;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class KeyFeaturesController extends OnboardingScreenController {

    /**
     * Shared constant entries: ordering and list membership compare by identity, because
     * FeatureItem does not override equals, so only these instances match in the order list.
     */
    static final FeatureItem FEATURE_BOOKSHELF =
            new FeatureItem(R.drawable.ic_bookshelf_feature, R.string.OFBooksFeatureTitle, R.string.OFBooksFeatureDescription);
    static final FeatureItem FEATURE_NEWSPAPER_BOOKSHELF =
            new FeatureItem(R.drawable.ic_newspaper, R.string.OFNewspapersFeatureTitle, R.string.OFNewspaperFeatureDescription);
    static final FeatureItem FEATURE_SUBSCRIPTIONS =
            new FeatureItem(R.drawable.ic_baseline_subscriptions, R.string.OFSubscriptionsFeatureTitle, R.string.OFSubscriptionsFeatureDescription);
    static final FeatureItem FEATURE_SEARCH =
            new FeatureItem(R.drawable.ic_search, R.string.OFSearchFeatureTitle, R.string.OFSearchFeatureDescription);
    static final FeatureItem FEATURE_MOST_READ =
            new FeatureItem(R.drawable.ic_content_discovery, R.string.OFMostReadFeatureTitle, R.string.OFMostReadFeatureDescription);
    static final FeatureItem FEATURE_BROWSE =
            new FeatureItem(R.drawable.ic_content_discovery, R.string.OFBrowseCatalogFeatureTitle, R.string.OFBrowseCatalogFeatureDescription);
    static final FeatureItem FEATURE_NEW_CONTENT =
            new FeatureItem(R.drawable.ic_content_discovery, R.string.OFNewContentFeatureTitle, R.string.OFNewContentFeatureDescription);
    static final FeatureItem FEATURE_WISHLIST =
            new FeatureItem(R.drawable.ic_star_border, R.string.OFWishlistFeatureTitle, R.string.OFWishlistFeatureDescription);
    static final FeatureItem FEATURE_RESERVATIONS =
            new FeatureItem(R.drawable.ic_reserved, R.string.OFReservationsFeatureTitle, R.string.OFReservationsFeatureDescription);
    static final FeatureItem FEATURE_ANNOUNCEMENTS =
            new FeatureItem(R.drawable.ic_message, R.string.OFMessagesFeatureTitle, R.string.OFMessagesFeatureDescription);
    static final FeatureItem FEATURE_LOCAL_BOOKS =
            new FeatureItem(R.drawable.ic_folder, R.string.OFLocalBooksFeatureTitle, R.string.OFLocalBooksFeatureDescription);
    static final FeatureItem FEATURE_USER_MANUAL =
            new FeatureItem(R.drawable.ic_info, R.string.OFManualFeatureTitle, R.string.OFManualFeatureDescription);
    static final FeatureItem FEATURE_SETTINGS =
            new FeatureItem(R.drawable.ic_settings, R.string.OFSettingsFeatureTitle, R.string.OFSettingsFeatureDescription);
    static final FeatureItem FEATURE_FEEDBACK =
            new FeatureItem(R.drawable.ic_baseline_feedback_24, R.string.OFFeedbackFeatureTitle, R.string.OFFeedbackFeatureDescription);

    /**
     * Static fields initialize in textual order, so this must stay below the FEATURE_ constants;
     * declared above them, the order list would hold nulls.
     */
    private final static List<FeatureItem> ORDERED_FEATURES = getFeatureOrder();

    private final Context context;
    private final UIHandler uiHandler;

    public KeyFeaturesController(UIHandler uiHandler, final Context context) {
        // Hands the base controller a supplier of the features page asset path rather than a
        // resolved string.
        super(uiHandler, context, () -> "onboarding/features.html");
        this.context = context;
        this.uiHandler = uiHandler;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Base initialization runs first, then the filtered and sorted entries are rendered.
        uiHandler.renderFeatures(getFeatureItems());
    }

    /**
     * Entries are collected in a fixed check order, then re-sorted by the flavor's order list, so
     * the add order here does not decide what the user sees.
     */
    List<FeatureItem> getFeatureItems() {
        final Config config = Application.getInstance().getConfig();
        final Server server = getServer();

        List<FeatureItem> result = new ArrayList<>();

        if (config.supportsBookshelf()) {
            result.add(FEATURE_BOOKSHELF);
        }
        if (config.supportsNewspaperBookshelf()) {
            result.add(FEATURE_NEWSPAPER_BOOKSHELF);
        }
        // Every server-dependent entry is guarded for null, because the fallback lookup can return
        // null; with no server only Config-driven entries and settings remain.
        if (server != null && server.supports(Feature.SUBSCRIPTION)) {
            result.add(FEATURE_SUBSCRIPTIONS);
        }
        if (server != null && server.supports(Feature.SEARCH)) {
            result.add(FEATURE_SEARCH);
        }
        if (server != null && server.supports(Feature.MOST_READ)) {
            result.add(FEATURE_MOST_READ);
        }
        // Both this check and the BROWSE_DEDICON one can add FEATURE_BROWSE; the second only adds
        // it when it is not already present.
        if (server != null && server.supports(Feature.BROWSE) && !BuildFlavor.isTibi()) {
            result.add(FEATURE_BROWSE);
        }
        if (server != null && server.supports(Feature.BROWSE_DEDICON) && !result.contains(FEATURE_BROWSE)) {
            result.add(FEATURE_BROWSE);
        }
        // For the Tibi flavor a BROWSE server yields the new-content entry instead; browse then
        // appears only when BROWSE_DEDICON is also supported.
        if (server != null && server.supports(Feature.BROWSE) && BuildFlavor.isTibi()) {
            result.add(FEATURE_NEW_CONTENT);
        }
        if (server != null && server.supports(Feature.WISHLIST)) {
            result.add(FEATURE_WISHLIST);
        }
        if (server != null && server.supports(Feature.RESERVATIONS)) {
            result.add(FEATURE_RESERVATIONS);
        }
        if (server != null && server.supports(Feature.ANNOUNCEMENTS)) {
            result.add(FEATURE_ANNOUNCEMENTS);
        }
        if (config.supportsLocalBookshelf()) {
            result.add(FEATURE_LOCAL_BOOKS);
        }
        if (config.isSupportsUserManual()) {
            result.add(FEATURE_USER_MANUAL);
        }
        // Settings is the only entry added unconditionally, so the list is never empty.
        result.add(FEATURE_SETTINGS);
        if (server != null && server.supports(Feature.FEEDBACK)) {
            result.add(FEATURE_FEEDBACK);
        }

        // Sorting uses FeatureItem.compareTo, and the stream is ordered so the sort is stable. For
        // example, on the Vision Australia flavor, added [BOOKSHELF, SEARCH] becomes [SEARCH,
        // BOOKSHELF].
        return result.stream().sorted().collect(Collectors.toList());
    }

    /**
     * An active session's server takes priority; otherwise the servers.json asset is parsed on
     * each call.
     */
    private Server getServer() {
        if (SessionManager.getInstance().getCurrent() != null) {
            return SessionManager.getInstance().getCurrent().getServer();
        } else {
            return getFallbackServer();
        }
    }

    private Server getFallbackServer() {
        // Both the asset stream and the JSON reader are closed by try-with-resources, even when
        // parsing returns early.
        try (InputStream inputStream = context.getAssets().open("servers.json");
             JsonReader reader = new JsonReader(new InputStreamReader(inputStream))) {
            // Server.Resources needs a custom adapter that is given the Context; the other Server
            // fields use Gson's default mapping.
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Server.Resources.class, new ServerResourcesParser(context))
                    .create();
            final List<Server> servers = gson.fromJson(reader, new TypeToken<List<Server>>() {}.getType());
            // Only the first listed server is used as the fallback; an empty list gives null.
            if (!servers.isEmpty()) {
                return servers.get(0);
            } else {
                return null;
            }
        } catch (IOException ignore) {
        }
        return null;
    }

    /**
     * Immutable triple of Android resource ids, for an icon, a title string and a description
     * string.
     */
    public static class FeatureItem implements Comparable<FeatureItem> {
        public final int drawable;
        public final int title;
        public final int description;

        public FeatureItem(int drawable, int title, int description) {
            this.drawable = drawable;
            this.title = title;
            this.description = description;
        }

        @Override
        public int compareTo(FeatureItem other) {
            // Position in the flavor's order list decides the comparison. An item absent from that
            // list gets index -1 and so sorts ahead of every listed item.
            return Integer.compare(ORDERED_FEATURES.indexOf(this), ORDERED_FEATURES.indexOf(other));
        }
    }

    /**
     * The screen's UI side must also render the final ordered entries.
     */
    public interface UIHandler extends OnboardingScreenController.UIHandler {
        void renderFeatures(List<FeatureItem> featureItems);
    }

    /**
     * Chosen once, at class load, from the build flavor; the Vision Australia order lists only six
     * entries, the default lists all fourteen.
     */
    private static List<FeatureItem> getFeatureOrder() {
        if (BuildFlavor.isVisionAustralia()) {
            return Arrays.asList(
                    FEATURE_SEARCH,
                    FEATURE_BOOKSHELF,
                    FEATURE_LOCAL_BOOKS,
                    FEATURE_ANNOUNCEMENTS,
                    FEATURE_SETTINGS,
                    FEATURE_USER_MANUAL
            );
        } else {
            return Arrays.asList(
                    FEATURE_BOOKSHELF,
                    FEATURE_NEWSPAPER_BOOKSHELF,
                    FEATURE_SUBSCRIPTIONS,
                    FEATURE_SEARCH,
                    FEATURE_MOST_READ,
                    FEATURE_BROWSE,
                    FEATURE_NEW_CONTENT,
                    FEATURE_WISHLIST,
                    FEATURE_RESERVATIONS,
                    FEATURE_ANNOUNCEMENTS,
                    FEATURE_LOCAL_BOOKS,
                    FEATURE_USER_MANUAL,
                    FEATURE_SETTINGS,
                    FEATURE_FEEDBACK
            );
        }
    }
}
