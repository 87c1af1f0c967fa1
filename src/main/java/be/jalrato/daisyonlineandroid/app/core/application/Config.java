/*
 * Holds feature switches and defaults that Gson fills from the bundled config.json. Because Config
 * has an implicit no-argument constructor, Gson runs the field initializers, so any key missing
 * from the JSON keeps the default written here. If the asset cannot be opened or read, create
 * returns an instance with every default. There are no setters, so values stay fixed after create;
 * Application.initialize builds it, and App and moveSystemSettings read it.
 */
package be.jalrato.daisyonlineandroid.app.core.application;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.enums.AudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.ServerSelectMode;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Config {

    /**
     * Gson matches JSON keys to these field names, so renaming a field changes which key is read.
     */
    private ServerSelectMode serverSelectMode              = ServerSelectMode.NONE;
    private boolean          supportsAutoPlay              = false;
    private boolean          supportsBookshelf             = false;
    private boolean          supportsNewspaperBookshelf    = false;
    /**
     * Unlike most switches here, local bookshelf support defaults to true, as do bookshelf
     * progress, the sleep-timer message, EPUB controls, EPUB mute and onboarding below.
     */
    private boolean          supportsLocalBookshelf        = true;
    private boolean          supportsBookshelfFiltering    = false;
    private boolean          supportsAcceptEula   = false;
    private boolean          supportsRetryOn403            = false;
    private boolean          supportsAdvancedSearch        = false;
    private boolean          supportsExtendedAdvancedSearch = false;
    private boolean          supportsUserManual            = false;
    private boolean          supportsBookshelfProgress     = true;
    private boolean          supportsSearchPrediction      = false;
    private boolean          supportsHelpLink              = false;
    private boolean          supportsIssueContent          = false;
    private boolean          supportsDeleteAnnouncements   = false;
    private Layout           defaultLayout                 = Layout.GRID;
    private Navigation       defaultNavigation             = Navigation.ANY;
    /**
     * When true, Application.moveSystemSettings skips its settings migration.
     */
    private boolean          useOpenIDConnectAuthorization = false;

    private NavigationMode defaultNavigationMode = NavigationMode.EASY_NAVIGATION_MODE;

    private EpubNavigationMode defaultEpubNavigationMode = EpubNavigationMode.EASY_NAVIGATION_MODE;

    private AudioSkip defaultAudioSkip = AudioSkip.PLAY_ALL_GENERATE_TTS;

    private EpubAudioSkip defaultEpubAudioSkip = EpubAudioSkip.SKIP_SKIPPABLE_PAGE_NUMBERS;

    private TtsEngine ttsEngine = TtsEngine.USER_DEFINED;

    private boolean supportsSleeptimerEndedMessage = true;

    private boolean serverRequiresReturn = false;

    /**
     * App sets the reader license only when this is true and API credentials are present.
     */
    private boolean supportsEpubs = false;

    private boolean supportsEpubControls = true;

    private boolean supportsEpubMute = true;

    /**
     * Has no default, so it stays null unless config.json provides it; getTtsLocales returns this
     * same array, not a copy.
     */
    private String[] ttsLocales;

    private boolean supportsOnboarding = true;

    /**
     * Defaults to 0 when the key is absent.
     */
    private int maximumCharactersToCopyFromReader = 0;

    public static Config create(final Context context) {

        Config config;

        // Try-with-resources closes the reader and then the stream, even when parsing fails.
        try (final InputStream is = context.getAssets().open("config.json");
             final InputStreamReader reader = new InputStreamReader(is)) {

            config = new Gson().fromJson(reader, Config.class);

        } catch (IOException e) {
            // Only an IOException falls back to the defaults below.
            e.printStackTrace();
            config = new Config();
        }

        return config;
    }

    public boolean useOpenIDConnectAuthorization() { return useOpenIDConnectAuthorization; }

    public ServerSelectMode getServerSelectMode() { return serverSelectMode; }

    public boolean supportsAutoPlay()              { return supportsAutoPlay;              }

    public boolean supportsBookshelf()             { return supportsBookshelf;             }

    public boolean supportsNewspaperBookshelf()             { return supportsNewspaperBookshelf;             }

    public boolean supportsLocalBookshelf()        { return supportsLocalBookshelf;        }

    public boolean supportsDeleteAnnouncements() { return supportsDeleteAnnouncements; }

    public boolean supportsBookshelfFiltering()    { return supportsBookshelfFiltering;    }

    public boolean supportsAcceptEula() { return supportsAcceptEula; }

    public boolean supportsRetryOn403()            { return supportsRetryOn403;            }

    public boolean supportsAdvancedSearch()        { return supportsAdvancedSearch;        }

    public boolean supportsExtendedAdvancedSearch() { return supportsExtendedAdvancedSearch; }

    public boolean isSupportsUserManual() { return supportsUserManual; }

    public boolean supportsBookshelfProgress() { return supportsBookshelfProgress; }

    public boolean supportsSearchPrediction() { return supportsSearchPrediction; }

    public Layout getDefaultLayout() { return defaultLayout; }

    public Navigation getDefaultNavigation() { return defaultNavigation; }

    public NavigationMode getDefaultNavigationMode() { return defaultNavigationMode; }

    public EpubNavigationMode getDefaultEpubNavigationMode() { return defaultEpubNavigationMode; }

    public EpubAudioSkip getDefaultEpubAudioSkip() { return defaultEpubAudioSkip; }

    /**
     * Wraps the single configured value in a new one-element array on each call. For example, the
     * default is [PLAY_ALL_GENERATE_TTS], and changing a returned array leaves the config
     * untouched.
     */
    public AudioSkip[] getDefaultAudioSkip() { return new AudioSkip[] { defaultAudioSkip }; }

    public boolean isSupportsSleeptimerEndedMessage() { return supportsSleeptimerEndedMessage; }

    public boolean supportsHelpLink() { return supportsHelpLink; }

    public boolean supportsIssueContent() { return supportsIssueContent; }
    
    public boolean serverRequiresReturn() { return  serverRequiresReturn; }

    public boolean supportsEpubControls() { return supportsEpubControls; }

    public boolean supportsEpubMute() { return supportsEpubMute; }

    /**
     * Callers receive the stored array itself, so changing its elements changes this config.
     */
    public String[] getTtsLocales() { return ttsLocales; }

    public TtsEngine getTtsEngine() { return ttsEngine; }

    public boolean supportsEpubs() { return supportsEpubs; }

    public boolean supportsOnboarding() {
        return supportsOnboarding;
    }

    public int maximumCharactersToCopyFromReader(){
        return maximumCharactersToCopyFromReader;
    }
}
