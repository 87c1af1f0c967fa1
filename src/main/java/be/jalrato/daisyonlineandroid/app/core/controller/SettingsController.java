/*
 * Builds the settings screen for the current user as a map of categories and applies each change
 * the user makes. The constructor reads the requested settings type, the app config and the
 * session user's stored settings. initialize() then fills the categories map with DOWNLOADS, then
 * READER or EPUB, then BOOKSHELF items, keeping each stored value in a current* field, and hands
 * the map to the UIHandler. Tapping a single-choice item asks the UIHandler to open a picker
 * preset from that field, and the picked value comes back through a setSelected* method, which
 * stores it, logs it to analytics, rewrites the item's subtitle and re-renders the whole map.
 * Toggles are persisted directly in onItemToggle.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.content.res.Configuration;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.AudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.SingleChoiceSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ToggleSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;
import be.jalrato.daisyonlineandroid.framework.core.debounce.Debouncer;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;

import com.annimon.stream.Stream;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * initialize() must run before any setter or click handler, because those read the current* fields
 * and look items up in categories, and only initialize fills them.
 */
public class SettingsController extends BaseController implements ISettingsController {

    private final UIHandler uiHandler;
    private final Context applicationContext;
    /**
     * Guards onItemClicked: while it reports not ready, taps are dropped, so quick repeated taps
     * do not open more than one picker.
     */
    private final Debouncer debouncer = new Debouncer(500L);
    /**
     * A TreeMap keyed by the category enum, so the UI gets categories in the enum's natural order,
     * not in the order initialize adds them.
     */
    private Map<SettingsCategory, List<Setting>> categories;
    /**
     * Decides which categories initialize builds and, through getReaderType, which category the
     * reading-related setters search.
     */
    private SettingsType settingsType;

    /**
     * The add*Category methods load these values and the setters replace them; onItemClicked
     * passes them to the pickers as the preselected choice.
     */
    private SortType currentSortType;
    private NavigationMode currentNavigationMode;
    private EpubNavigationMode currentEpubNavigationMode;
    private FontStyle currentFontStyle;
    private FontSize currentFontSize;
    private EpubFontSize currentEpubFontSize;
    private LineSpacing currentLineSpacing;
    private ThemeColour currentThemeColour;
    private HighlightColour currentHighlightColour;
    private EpubAudioSkip currentEpubAudioSkip;
    /**
     * The parsed list of audio skip choices; setSelectedAudioSkip swaps an empty selection for the
     * config default, so this is not left empty by that path.
     */
    private AudioSkip[] currentAudioSkip;
    private boolean downloadWifiOnly;
    private boolean currentDaisyAutoscroll;
    private UserSettings userSettings;
    /**
     * Night bits of the configuration's uiMode, captured in initialize; they choose between the
     * day and night keys for theme and highlight colours.
     */
    private int uiMode;
    private Config config;


    /**
     * Keeps only the application context, so the controller does not hold the passed context
     * itself. init() runs here, so a session with a current user must already exist.
     */
    public SettingsController(Context context, UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        this.applicationContext = context.getApplicationContext();

        init();
    }

    @Override
    protected void resume() {
        super.resume();
    }

    /**
     * Call after construction and before any user interaction. ALL, BOOKSHELF and READER build the
     * same three categories; only EPUB swaps READER for the EPUB category. Each add*Category call
     * replaces its map entry, so calling initialize again rebuilds the items rather than
     * duplicating them.
     */
    public void initialize() {
        // Masking leaves only the night bits, so uiMode is UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED; in the undefined case no theme or highlight items are built.
        uiMode = applicationContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Passes false, so the battery optimization entry is not shown each time the screen is
        // built.
        uiHandler.renderBatteryOptimization(false);

        if (settingsType == SettingsType.ALL || settingsType == SettingsType.BOOKSHELF || settingsType == SettingsType.READER) {
            addDownloadCategory();
            addReaderCategory();
            addBookshelfCategory();
        }

        if (settingsType == SettingsType.EPUB) {
            addDownloadCategory();
            addEpubCategory();
            addBookshelfCategory();
        }

        uiHandler.renderSettings(categories);
    }

    /**
     * Unlike the other setters, this also posts a SortingChangedEvent on RxBus so listeners
     * elsewhere see the new order. The item is looked up in BOOKSHELF, which every settings type
     * builds.
     */
    public void setSelectedSortingMethod(SortType sortType) {
        currentSortType = sortType;
        userSettings.set(UserSetting.BOOKSHELF_SORT, sortType);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.BOOKSHELF_SORT.name() + ":" + sortType.name(), "acme");

        Setting item = findUserSetting(SettingsCategory.BOOKSHELF, UserSetting.BOOKSHELF_SORT);
        item.setSubtitle(getString(sortType.getLabel()));

        uiHandler.renderSettings(categories);

        RxBus.getInstance().post(new SortingChangedEvent(sortType));
    }

    /**
     * This is the pattern shared by the single-choice setters: update the field, persist through
     * UserSettings, log "Setting changed" as KEY:VALUE, rewrite the item's subtitle and re-render.
     * The lookup goes through getReaderType, so it searches READER unless the type is EPUB.
     */
    public void setSelectedNavigationMode(NavigationMode navigationMode) {
        currentNavigationMode = navigationMode;
        userSettings.set(UserSetting.NAVIGATION_MODE, navigationMode);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.NAVIGATION_MODE.name() + ":" + navigationMode.name(), "acme");

        // findUserSetting expects exactly one item with this key in the chosen category.
        Setting item = findUserSetting(getReaderType(), UserSetting.NAVIGATION_MODE);
        item.setSubtitle(getString(navigationMode.getLabel()));

        uiHandler.renderSettings(categories);
    }

    public void setSelectedEpubNavigationMode(EpubNavigationMode navigationMode) {
        currentEpubNavigationMode = navigationMode;
        userSettings.set(UserSetting.EPUB_NAVIGATION_MODE, navigationMode);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.EPUB_NAVIGATION_MODE.name() + ":" + navigationMode.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.EPUB_NAVIGATION_MODE);
        item.setSubtitle(getString(navigationMode.getLabel()));

        uiHandler.renderSettings(categories);
    }

    public void setSelectedFontStyle(FontStyle fontStyle) {
        currentFontStyle = fontStyle;
        userSettings.set(UserSetting.FONT_STYLE, fontStyle);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.FONT_STYLE.name() + ":" + fontStyle.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.FONT_STYLE);
        item.setSubtitle(getString(currentFontStyle.getLabel()));

        uiHandler.renderSettings(categories);
    }

    public void setSelectedEpubFontSize(EpubFontSize fontSize) {
        currentEpubFontSize = fontSize;
        userSettings.set(UserSetting.EPUB_FONT_SIZE, fontSize);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.EPUB_FONT_SIZE.name() + ":" + fontSize.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.EPUB_FONT_SIZE);
        // EpubFontSize gives its label text directly; FontSize and LineSpacing need the context to
        // build theirs, and the other enums return a string resource id passed to getString.
        item.setSubtitle(currentEpubFontSize.getLabel());

        uiHandler.renderSettings(categories);
    }

    public void setSelectedFontSize(FontSize fontSize) {
        currentFontSize = fontSize;
        userSettings.set(UserSetting.FONT_SIZE, fontSize);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.FONT_SIZE.name() + ":" + fontSize.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.FONT_SIZE);
        item.setSubtitle(currentFontSize.getLabel(applicationContext));

        uiHandler.renderSettings(categories);
    }

    public void setSelectedLineSpacing(LineSpacing lineSpacing) {
        currentLineSpacing = lineSpacing;
        userSettings.set(UserSetting.LINE_SPACING, lineSpacing);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.LINE_SPACING.name() + ":" + lineSpacing.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.LINE_SPACING);
        item.setSubtitle(currentLineSpacing.getLabel(applicationContext));

        uiHandler.renderSettings(categories);
    }

    /**
     * currentThemeColour is set before the branch because the day and night helpers read it for
     * the subtitle. In night mode the choice is saved under THEME_COLOURS_NIGHT, in day mode under
     * THEME_COLOURS; with undefined night mode nothing is stored and only the field changes,
     * though the list is still re-rendered.
     */
    public void setSelectedThemeColour(ThemeColour themeColour) {
        currentThemeColour = themeColour;
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                setSelectedThemeColourNight(themeColour);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                setSelectedThemeColourDay(themeColour);
                break;
        }

        uiHandler.renderSettings(categories);
    }

    /**
     * Same flow as setSelectedThemeColour: the field is updated first for the helpers' subtitle,
     * and uiMode picks HIGHLIGHT_COLOUR_NIGHT or HIGHLIGHT_COLOUR.
     */
    public void setSelectedHighlightColour(HighlightColour colour) {
        currentHighlightColour = colour;
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                setSelectedHighlightColourNight(colour);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                setSelectedHighlightColourDay(colour);
                break;
        }

        uiHandler.renderSettings(categories);
    }

    public void setSelectedEpubAudioSkip(EpubAudioSkip epubAudioSkip) {
        currentEpubAudioSkip = epubAudioSkip;
        userSettings.set(UserSetting.EPUB_AUDIO_SKIP_SETTING, epubAudioSkip);

        // This one is logged as Gson JSON rather than with name(), unlike the other enum settings.
        AnalyticsManager.getInstance().log("Setting changed", UserSetting.EPUB_AUDIO_SKIP_SETTING.name() + ":" + new Gson().toJson(epubAudioSkip), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.EPUB_AUDIO_SKIP_SETTING);
        item.setSubtitle(getString(currentEpubAudioSkip.getLabel()));

        uiHandler.renderSettings(categories);
    }

    /**
     * Takes several choices at once. If the array is empty, the cached selection becomes the
     * config default, so the subtitle is never blank. The JSON that is persisted and logged is
     * built from the array as passed in.
     */
    public void setSelectedAudioSkip(AudioSkip[] audioSkips) {
        if (audioSkips.length != 0) {
            currentAudioSkip = audioSkips;
        } else {
            currentAudioSkip = config.getDefaultAudioSkip();
        }

        userSettings.set(UserSetting.AUDIO_SKIP_SETTING, new Gson().toJson(audioSkips));

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.AUDIO_SKIP_SETTING.name() + ":" + new Gson().toJson(audioSkips), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.AUDIO_SKIP_SETTING);

        // Joins the labels with a comma and a space: choices labelled X and Y give "X, Y", and a
        // single choice gives just its label with no separator.
        StringBuilder audioskipBuilder = new StringBuilder();
        for (int i = 0; i < currentAudioSkip.length; i++) {
            audioskipBuilder.append(getString(currentAudioSkip[i].getLabel()));
            if (i < currentAudioSkip.length - 1)
                audioskipBuilder.append(", ");
        }

        item.setSubtitle(audioskipBuilder.toString());

        uiHandler.renderSettings(categories);
    }

    /**
     * Opens the picker for the tapped item, preset from the cached current value; the result comes
     * back later through the matching setSelected* method. The day and night keys for theme and
     * highlight open the same picker, and the setter then picks the key from uiMode. Keys with no
     * case here, including the toggles, do nothing.
     */
    @Override
    public void onItemClicked(Setting item) {
        // Dropped taps are not queued or replayed.
        if (!debouncer.isReady())
            return;

        Key key = item.getKey();

        // Keys that are not UserSetting values are ignored.
        if (key instanceof UserSetting) {
            switch ((UserSetting) key) {
                case BOOKSHELF_SORT:
                    uiHandler.renderSortBookshelfSettings(currentSortType);
                    break;
                case NAVIGATION_MODE:
                    uiHandler.renderNavigationModeSettings(currentNavigationMode);
                    break;
                case EPUB_NAVIGATION_MODE:
                    uiHandler.renderEpubNavigationModeSettings(currentEpubNavigationMode);
                    break;
                case FONT_STYLE:
                    uiHandler.renderFontStyleSettings(currentFontStyle);
                    break;
                case FONT_SIZE:
                    uiHandler.renderFontSizeSettings(currentFontSize);
                    break;
                case EPUB_FONT_SIZE:
                    uiHandler.renderEpubFontSizeSettings(currentEpubFontSize);
                    break;
                case LINE_SPACING:
                    uiHandler.renderLineSpacingSettings(currentLineSpacing);
                    break;
                case THEME_COLOURS:
                case THEME_COLOURS_NIGHT:
                    uiHandler.renderThemeColourSettings(currentThemeColour);
                    break;
                case HIGHLIGHT_COLOUR:
                case HIGHLIGHT_COLOUR_NIGHT:
                    uiHandler.renderHighlightColourSettings(currentHighlightColour);
                    break;
                case AUDIO_SKIP_SETTING:
                    uiHandler.renderAudioSkipSettings(currentAudioSkip);
                    break;
                case EPUB_AUDIO_SKIP_SETTING:
                    uiHandler.renderEpubAudioSkipSettings(currentEpubAudioSkip);
                    break;
            }
        }
    }

    /**
     * Toggles skip the debouncer, take effect at once and do not call renderSettings. Each change
     * is logged as KEY:true or KEY:false before it is applied.
     */
    @Override
    public void onItemToggle(ToggleSetting item) {
        Key key = item.getKey();

        if (key instanceof UserSetting) {
            AnalyticsManager.getInstance().log("Setting changed", ((UserSetting) key).name() + ":" + item.isChecked(), "acme");

            switch ((UserSetting) key) {
                case DOWNLOAD_BOOK_WIFI_ONLY:
                    downloadWifiOnly = item.isChecked();
                    // Listeners for DownloadManager.NetworkTypeChangedEvent get the new policy:
                    // checked maps to WIFI_ONLY and unchecked to ALL. The event is posted before
                    // the value is stored.
                    RxBus.getInstance().post(new DownloadManager.NetworkTypeChangedEvent(downloadWifiOnly ? Request.NetworkType.WIFI_ONLY : Request.NetworkType.ALL));
                    userSettings.set(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, downloadWifiOnly);
                    break;

                case DAISY_AUTO_SCROLL:
                    currentDaisyAutoscroll = item.isChecked();
                    userSettings.set(UserSetting.DAISY_AUTO_SCROLL, currentDaisyAutoscroll);
                    break;
            }
        }
    }

    /**
     * Reads the settings type, config and user settings once; categories starts empty until
     * initialize fills it.
     */
    private void init() {
        // SettingsType.ALL is passed as the fallback value for this cache lookup.
        settingsType = Cache.remove(be.jalrato.daisyonlineandroid.app.core.cache.Key.SETTINGS_TYPE, SettingsType.ALL);
        config = Application.getInstance().getConfig();

        // Needs a current session with a user; the UserSettings returned here is the store that
        // every getter and setter in this class reads and writes.
        userSettings = SessionManager.getInstance().getCurrent().getUser().getSettings();
        categories = new TreeMap<>();
    }

    private void addBookshelfCategory() {
        List<Setting> items = new ArrayList<>();

        // A stored sort type wins; otherwise the current server's default sort type is used.
        currentSortType = userSettings.get(UserSetting.BOOKSHELF_SORT, SortType.class, SessionManager.getInstance().getCurrent().getServer().getDefaultSortType());
        items.add(new SingleChoiceSetting(UserSetting.BOOKSHELF_SORT, 0, R.string.settings_sort_bookshelf_title, getString(currentSortType.getLabel())));

        categories.put(SettingsCategory.BOOKSHELF, items);
    }


    /**
     * Mirrors the branch in initialize, so lookups search the category that was actually built:
     * ALL, BOOKSHELF and READER map to READER, and anything else, null included, maps to EPUB.
     */
    private SettingsCategory getReaderType() {

        return (settingsType == SettingsType.ALL || settingsType == SettingsType.BOOKSHELF || settingsType == SettingsType.READER) ? SettingsCategory.READER : SettingsCategory.EPUB;
    }

    /**
     * Each get passes a fallback that is used when nothing is stored; the values read here also
     * become the picker presets.
     */
    private void addReaderCategory() {
        List<Setting> items = new ArrayList<>();

        // Navigation mode
        currentNavigationMode = userSettings.get(UserSetting.NAVIGATION_MODE, NavigationMode.class, config.getDefaultNavigationMode());
        items.add(new SingleChoiceSetting(UserSetting.NAVIGATION_MODE, 0, R.string.settings_navigation_mode_title, getString(currentNavigationMode.getLabel())));

        // Font style
        currentFontStyle = userSettings.get(UserSetting.FONT_STYLE, FontStyle.class, FontStyle.DEFAULT);
        items.add(new SingleChoiceSetting(UserSetting.FONT_STYLE, 0, R.string.settings_font_style_title, getString(currentFontStyle.getLabel())));

        // Font size
        currentFontSize = userSettings.get(UserSetting.FONT_SIZE, FontSize.class, FontSize.DEFAULT);
        items.add(new SingleChoiceSetting(UserSetting.FONT_SIZE, 0, R.string.settings_font_size_title, currentFontSize.getLabel(applicationContext)));

        // Epub font size
        currentEpubFontSize = userSettings.get(UserSetting.EPUB_FONT_SIZE, EpubFontSize.class, EpubFontSize.NORMAL);

        // Line spacing
        currentLineSpacing = userSettings.get(UserSetting.LINE_SPACING, LineSpacing.class, LineSpacing.DEFAULT);
        items.add(new SingleChoiceSetting(UserSetting.LINE_SPACING, 0, R.string.settings_line_spacing_title, currentLineSpacing.getLabel(applicationContext)));

        // Theme colour
        switch (uiMode) {
            // Only the active mode's keys get items. Night mode falls back to WHITE_ON_BLACK and
            // YELLOW_ON_BLUE; day mode falls back to ThemeColour.DEFAULT and BLUE_ON_YELLOW.
            case Configuration.UI_MODE_NIGHT_YES:
                currentThemeColour = userSettings.get(UserSetting.THEME_COLOURS_NIGHT, ThemeColour.class, ThemeColour.WHITE_ON_BLACK);
                items.add(new SingleChoiceSetting(UserSetting.THEME_COLOURS_NIGHT, 0, R.string.settings_theme_colors_title, getString(currentThemeColour.getLabel())));

                currentHighlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR_NIGHT, HighlightColour.class, HighlightColour.YELLOW_ON_BLUE);
                items.add(new SingleChoiceSetting(UserSetting.HIGHLIGHT_COLOUR_NIGHT, 0, R.string.settings_highlight_title, getString(currentHighlightColour.getLabel())));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                currentThemeColour = userSettings.get(UserSetting.THEME_COLOURS, ThemeColour.class, ThemeColour.DEFAULT);
                items.add(new SingleChoiceSetting(UserSetting.THEME_COLOURS, 0, R.string.settings_theme_colors_title, getString(currentThemeColour.getLabel())));

                currentHighlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.class, HighlightColour.BLUE_ON_YELLOW);
                items.add(new SingleChoiceSetting(UserSetting.HIGHLIGHT_COLOUR, 0, R.string.settings_highlight_title, getString(currentHighlightColour.getLabel())));
                break;
        }

        // DAISY Autoscroll
        currentDaisyAutoscroll = userSettings.get(UserSetting.DAISY_AUTO_SCROLL, Boolean.class, true);
        // The toggle starts checked when nothing is stored.
        items.add(new ToggleSetting(UserSetting.DAISY_AUTO_SCROLL, 0, R.string.settings_daisy_auto_scroll, getString(R.string.settings_daisy_auto_scroll_description), currentDaisyAutoscroll));

        //AudioSkipData
        String audiosDataString = userSettings.get(UserSetting.AUDIO_SKIP_SETTING, String.class, new Gson().toJson(Application.getInstance().getConfig().getDefaultAudioSkip()));

        // The audio skip list is stored as a JSON string. When it is absent, the fallback is the
        // config default serialized the same way, so both paths go through this one fromJson
        // parse.
        this.currentAudioSkip = new Gson().fromJson(audiosDataString, AudioSkip[].class);

        StringBuilder audioskipBuilder = new StringBuilder();
        for (int i = 0; i < currentAudioSkip.length; i++) {
            audioskipBuilder.append(getString(currentAudioSkip[i].getLabel()));
            if (i < currentAudioSkip.length - 1)
                audioskipBuilder.append(", ");
        }
        // The subtitle uses the same comma-joined labels that setSelectedAudioSkip builds.
        items.add(new SingleChoiceSetting(UserSetting.AUDIO_SKIP_SETTING, 0, R.string.settings_audio_skip_data_title, audioskipBuilder.toString()));

        categories.put(SettingsCategory.READER, items);
    }

    /**
     * Built like addReaderCategory, but with the EPUB keys for navigation mode and font size, a
     * single EpubAudioSkip choice instead of a list, and no auto-scroll toggle.
     */
    private void addEpubCategory() {
        List<Setting> items = new ArrayList<>();

        // Navigation mode
        currentEpubNavigationMode = userSettings.get(UserSetting.EPUB_NAVIGATION_MODE, EpubNavigationMode.class, config.getDefaultEpubNavigationMode());
        items.add(new SingleChoiceSetting(UserSetting.EPUB_NAVIGATION_MODE, 0, R.string.settings_navigation_mode_title, getString(currentEpubNavigationMode.getLabel()), true));

        // Font style
        currentFontStyle = userSettings.get(UserSetting.FONT_STYLE, FontStyle.class, FontStyle.DEFAULT);
        items.add(new SingleChoiceSetting(UserSetting.FONT_STYLE, 0, R.string.settings_font_style_title, getString(currentFontStyle.getLabel()), true));

        // Epub font size
        currentEpubFontSize = userSettings.get(UserSetting.EPUB_FONT_SIZE, EpubFontSize.class, EpubFontSize.NORMAL);
        items.add(new SingleChoiceSetting(UserSetting.EPUB_FONT_SIZE, 0, R.string.settings_font_size_title, currentEpubFontSize.getLabel()));

        // Line spacing
        currentLineSpacing = userSettings.get(UserSetting.LINE_SPACING, LineSpacing.class, LineSpacing.DEFAULT);
        items.add(new SingleChoiceSetting(UserSetting.LINE_SPACING, 0, R.string.settings_line_spacing_title, currentLineSpacing.getLabel(applicationContext)));

        // Theme colour
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                currentThemeColour = userSettings.get(UserSetting.THEME_COLOURS_NIGHT, ThemeColour.class, ThemeColour.WHITE_ON_BLACK);
                items.add(new SingleChoiceSetting(UserSetting.THEME_COLOURS_NIGHT, 0, R.string.settings_theme_colors_title, getString(currentThemeColour.getLabel())));

                currentHighlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR_NIGHT, HighlightColour.class, HighlightColour.YELLOW_ON_BLUE);
                items.add(new SingleChoiceSetting(UserSetting.HIGHLIGHT_COLOUR_NIGHT, 0, R.string.settings_highlight_title, getString(currentHighlightColour.getLabel())));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                currentThemeColour = userSettings.get(UserSetting.THEME_COLOURS, ThemeColour.class, ThemeColour.DEFAULT);
                items.add(new SingleChoiceSetting(UserSetting.THEME_COLOURS, 0, R.string.settings_theme_colors_title, getString(currentThemeColour.getLabel())));

                currentHighlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.class, HighlightColour.BLUE_ON_YELLOW);
                items.add(new SingleChoiceSetting(UserSetting.HIGHLIGHT_COLOUR, 0, R.string.settings_highlight_title, getString(currentHighlightColour.getLabel())));
                break;
        }


        // Falls back to the config's default EPUB audio skip when nothing is stored.
        currentEpubAudioSkip = userSettings.get(UserSetting.EPUB_AUDIO_SKIP_SETTING, EpubAudioSkip.class, Application.getInstance().getConfig().getDefaultEpubAudioSkip());
        items.add(new SingleChoiceSetting(UserSetting.EPUB_AUDIO_SKIP_SETTING, 0, R.string.settings_audio_skip_data_title, getString(currentEpubAudioSkip.getLabel()), true));

        categories.put(SettingsCategory.EPUB, items);
    }


    /**
     * The Wi-Fi-only toggle starts off when nothing is stored.
     */
    private void addDownloadCategory() {
        List<Setting> items = new ArrayList<>();

        downloadWifiOnly = userSettings.get(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, Boolean.class, false);
        items.add(new ToggleSetting(UserSetting.DOWNLOAD_BOOK_WIFI_ONLY, 0, R.string.settings_download_on_mobile_data_title, getString(R.string.settings_download_on_mobile_data_description), downloadWifiOnly));

        categories.put(SettingsCategory.DOWNLOADS, items);
    }

    private String getString(int stringId) {
        return applicationContext.getResources().getString(stringId);
    }

    /**
     * Filters the category's list by key identity, and single() expects exactly one match, so the
     * category must already be built and hold that key once.
     */
    private Setting findUserSetting(SettingsCategory category, UserSetting key) {
        return Stream.of(categories.get(category)).filter(item -> item.getKey() == key).single();
    }

    /**
     * Day-mode half of setSelectedThemeColour. The subtitle comes from currentThemeColour, which
     * the caller has already updated, and rendering is left to the caller.
     */
    private void setSelectedThemeColourDay(ThemeColour themeColour) {
        userSettings.set(UserSetting.THEME_COLOURS, themeColour);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.THEME_COLOURS.name() + ":" + themeColour.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.THEME_COLOURS);
        item.setSubtitle(getString(currentThemeColour.getLabel()));
    }

    /**
     * Night-mode half of setSelectedThemeColour, writing THEME_COLOURS_NIGHT; the caller renders.
     */
    private void setSelectedThemeColourNight(ThemeColour themeColour) {
        userSettings.set(UserSetting.THEME_COLOURS_NIGHT, themeColour);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.THEME_COLOURS_NIGHT.name() + ":" + themeColour.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.THEME_COLOURS_NIGHT);
        item.setSubtitle(getString(currentThemeColour.getLabel()));
    }

    /**
     * Day-mode half of setSelectedHighlightColour; the subtitle reads currentHighlightColour,
     * which the caller has already set.
     */
    private void setSelectedHighlightColourDay(HighlightColour colour) {
        userSettings.set(UserSetting.HIGHLIGHT_COLOUR, colour);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.HIGHLIGHT_COLOUR.name() + ":" + colour.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.HIGHLIGHT_COLOUR);
        item.setSubtitle(getString(currentHighlightColour.getLabel()));
    }

    /**
     * Night-mode half of setSelectedHighlightColour, writing HIGHLIGHT_COLOUR_NIGHT; the caller
     * renders.
     */
    private void setSelectedHighlightColourNight(HighlightColour colour) {
        userSettings.set(UserSetting.HIGHLIGHT_COLOUR_NIGHT, colour);

        AnalyticsManager.getInstance().log("Setting changed", UserSetting.HIGHLIGHT_COLOUR_NIGHT.name() + ":" + colour.name(), "acme");

        Setting item = findUserSetting(getReaderType(), UserSetting.HIGHLIGHT_COLOUR_NIGHT);
        item.setSubtitle(getString(currentHighlightColour.getLabel()));
    }

    /**
     * The screen implements this. renderSettings redraws the whole map, each render*Settings call
     * opens a picker preset to the given value, and the picked value must come back through the
     * matching setSelected* method.
     */
    public interface UIHandler {
        void renderSettings(Map<SettingsCategory, List<Setting>> items);

        void renderNavigationModeSettings(NavigationMode navigationMode);

        void renderEpubNavigationModeSettings(EpubNavigationMode navigationMode);

        void renderFontStyleSettings(FontStyle fontStyle);

        void renderEpubFontSizeSettings(EpubFontSize fontSize);

        void renderFontSizeSettings(FontSize fontSize);

        void renderAudioSkipSettings(AudioSkip[] audioSkip);

        void renderEpubAudioSkipSettings(EpubAudioSkip epubAudioSkip);

        void renderLineSpacingSettings(LineSpacing lineSpacing);

        void renderThemeColourSettings(ThemeColour themeColour);

        void renderHighlightColourSettings(HighlightColour colour);

        void renderSortBookshelfSettings(SortType sortType);

        void renderBatteryOptimization(boolean show);

    }

    /**
     * Posted on RxBus by setSelectedSortingMethod and carries the newly chosen sort type.
     */
    public static class SortingChangedEvent {
        public SortType sortType;

        public SortingChangedEvent(SortType sortType) {
            this.sortType = sortType;
        }
    }

    /**
     * BOOKSHELF and READER build the same screen as ALL; only EPUB changes the reader category and
     * the keys the setters look up.
     */
    public enum SettingsType {
        ALL, BOOKSHELF, READER, EPUB
    }
}
