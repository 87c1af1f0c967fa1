/*
 * Hosts a reading-system view that renders EPUB or PDF publications and acts as the view half of a
 * controller pair. Input from buttons, seek bars, spinners, the clipboard and reader-view events
 * is forwarded to EpubReaderController, and the controller calls back through the render methods
 * to update widgets, load publications, move the reader and show dialogs. After a publication
 * loads, one synchronized-media player is built, from the EPUB media overlay when present and from
 * text-to-speech otherwise, and handed to the controller. Two control sets, a page toolbar and an
 * audio player panel, are updated side by side by many render methods. The fragment also serves as
 * the TTS synthesizer, passing utterances and callbacks on to the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.EpubReaderController;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.util.BlurTransformation;
import be.jalrato.daisyonlineandroid.app.ui.activity.TelnetroNavigationActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchEpubTextActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.telnetro_bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.telnetro.core.io.RandomAccessDataSource;
import com.telnetro.core.io.base.MediaType;
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions;
import com.telnetro.core.locator.SimpleLocatorData;
import com.telnetro.core.publication.pdf.PdfPublicationOptions;
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData;
import com.telnetro.readingsystem.base.TelnetroReadingSystemView;
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig;
import com.telnetro.readingsystem.base.EpubReaderPublication;
import com.telnetro.readingsystem.base.PageProgressionTimeline;
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig;
import com.telnetro.readingsystem.base.PublicationStyleFontDefaults;
import com.telnetro.readingsystem.base.PublicationStyleFontFace;
import com.telnetro.readingsystem.base.PublicationStyleFontSelector;
import com.telnetro.readingsystem.base.PublicationStyleFontSet;
import com.telnetro.readingsystem.base.PublicationStyleOptions;
import com.telnetro.readingsystem.base.PublicationStylePalette;
import com.telnetro.readingsystem.base.ReaderDocument;
import com.telnetro.readingsystem.base.ReaderPublication;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer;
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions;
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions;
import com.telnetro.readingsystem.base.ReaderViewGestureType;
import com.telnetro.readingsystem.base.ReaderViewOptions;
import com.telnetro.readingsystem.base.ReadingSessionOptions;
import com.telnetro.readingsystem.base.Renderer;
import com.telnetro.readingsystem.base.SearchResultItem;
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData;
import com.telnetro.readingsystem.base.SyncMediaEngineEventData;
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData;
import com.telnetro.readingsystem.base.SyncMediaFormat;
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions;
import com.telnetro.readingsystem.base.SyncMediaPlayer;
import com.telnetro.readingsystem.base.SyncMediaPlayerInitOptions;
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData;
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData;
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData;
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData;
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData;
import com.telnetro.readingsystem.base.TtsSyncMediaTimelineConfiguration;
import com.telnetro.readingsystem.base.TtsSynthesizer;
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks;
import com.telnetro.readingsystem.base.TtsUtteranceData;
import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions;
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions;
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions;
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions;
import com.telnetro.readingsystem.listener.OnActiveGestureTypeChangedListener;
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener;
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener;
import com.telnetro.readingsystem.listener.OnSelectionChangedListener;
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View for the EPUB/PDF reader screen, tied to its controller both ways: it forwards user and
 * engine events to the controller and implements the controller's UI callbacks. It is also the TTS
 * synthesizer given to the engine, and it watches the clipboard for copied text.
 */
@SuppressWarnings({"unchecked", "UnusedReturnValue", "Convert2Lambda", "WeakerAccess", "deprecation"})
public class EpubReaderFragment extends BaseFragment<EpubReaderController> implements EpubReaderController.UIHandler, TtsSynthesizer, ClipboardManager.OnPrimaryClipChangedListener {

    // Sleep-timer lengths in milliseconds, e.g. 15 * 60 * 1000 = 900000; the mini sleep-timer
    // dialog passes one of these four to the controller when a duration row is chosen.
    private static final int DEFAULT_MINUTES_15 = 15 * 60 * 1000;
    private static final int DEFAULT_MINUTES_30 = 30 * 60 * 1000;
    private static final int DEFAULT_MINUTES_45 = 45 * 60 * 1000;
    private static final int DEFAULT_MINUTES_60 = 60 * 60 * 1000;

    // Reading-system view whose engine supplies the reader view, document search and player
    // creation; almost every render method goes through it, and several of them return early when
    // it is null.
    protected TelnetroReadingSystemView telnetroReadingSystemView;
    protected Toolbar toolbar;

    protected ImageView cover;

    // Page-toolbar seek bar; renderProgress sets its max and progress together, and only user
    // drags are forwarded to controller.progressChanged.
    protected SilentSeekBar seekBar;
    protected ProgressBar durationProgress;
    protected TextView elapsedTimeLabel;
    protected TextView durationLabel;

    protected ImageButton previousButton;
    protected ImageButton nextButton;
    protected ImageButton playPauseButton;
    protected ImageButton nextPageButton;
    protected ImageButton previousPageButton;

    // Navigation level selector for the page toolbar; renderPosition reads its current selection
    // to name the level in the position dialog.
    protected NavigationSpinner navigationSpinner;

    //region SYNC MODE
    protected View audio_player;
    // Receives a blurred copy of the cover image in renderCover, behind the audio panel.
    protected ImageView audio_player_background;
    protected SeekBar audio_player_seekbar;
    protected ImageView audio_player_cover;
    // Hidden in bindViews together with rewind and forward, and shown again only by
    // renderPlayerControls.
    protected ImageButton audio_player_play;
    protected ImageButton audio_player_rewind;
    protected ImageButton audio_player_forward;
    protected NavigationSpinner audio_navigationSpinner;
    protected AppCompatButton audio_player_playbackSpeed;
    protected ImageButton audio_player_sleeptimer;
    protected TextView audio_player_elapsedTimeText;
    protected TextView audio_player_totalTimeText;
    protected ProgressBar audio_duration_progressBar;
    //endregion

    private ClipboardManager clipboard;

    // Position summary dialog built in renderPosition. It, the error dialog and the sleep-timer
    // dialog below are all dismissed and cleared in onStop and onDestroyView.
    @Nullable
    private AlertDialog positionDialog;
    private AlertDialog dialog;
    // Read inside its own confirm callback to find the checked row, so it must be assigned before
    // the dialog can be confirmed; renderMiniSleepTimer assigns it before calling show().
    private AlertDialog miniSleepTimerDialog;

    // Latest timeline delivered by the reader view's page-progression listener, replaced on every
    // recalculation and visible-range change.
    private PageProgressionTimeline pageProgressionTimeline;

    // Highlight styling from the last renderReaderSettings call, null until that runs. The
    // background color and blend mode are read when the TTS annotation layer is created and when
    // highlight muting changes.
    private String highlightBackgroundColor, highlightColor;
    private String blendMode;

    // Player created after the publication loads, kept together with its listener so onBackPressed
    // can remove exactly this listener before stopping playback.
    private SyncMediaPlayer mediaPlayer;
    private OnSyncMediaPlayerEventListener syncMediaPlayerEventListener;

    // Creates the controller with this fragment as its UI handler, so the controller's render
    // calls land in the methods below.
    @Override
    protected EpubReaderController createController() {
        return new EpubReaderController(getContext(), this);
    }

    // Looks up both control sets and wires their clicks; the toolbar buttons and the audio panel
    // buttons route to the same handlers, so both sets behave alike. The audio play, rewind and
    // forward buttons start hidden until renderPlayerControls shows them.
    @Override
    protected void bindViews(View view) {
        telnetroReadingSystemView = view.findViewById(R.id.telnetroReadingSystemView);
        toolbar = view.findViewById(R.id.toolbar_player);

        cover = view.findViewById(R.id.imageview_cover);

        seekBar = view.findViewById(R.id.seekbar_player);
        durationProgress = view.findViewById(R.id.progressbar_totaltime);
        elapsedTimeLabel = view.findViewById(R.id.textview_elapsedtime);
        durationLabel = view.findViewById(R.id.textview_totaltime);

        previousButton = view.findViewById(R.id.imagebutton_previous);
        nextButton = view.findViewById(R.id.imagebutton_next);
        playPauseButton = view.findViewById(R.id.imagebutton_play_pause);
        nextPageButton = view.findViewById(R.id.imagebutton_next_page);
        previousPageButton = view.findViewById(R.id.imagebutton_previous_page);

        navigationSpinner = view.findViewById(R.id.spinner_navigation);

        nextButton.setOnClickListener(clicked -> nextClick());
        previousButton.setOnClickListener(clicked -> prevClicked());
        playPauseButton.setOnClickListener(clicked -> playPauseClicked());
        // A long press on play opens the sleep timer instead of toggling playback.
        playPauseButton.setOnLongClickListener(clicked -> longclickPlayButton());
        previousPageButton.setOnClickListener(clicked -> previousPageClicked());
        nextPageButton.setOnClickListener(clicked -> nextPageClicked());

        //region Sync mode bindings
        audio_player = view.findViewById(R.id.audio_player);
        audio_player_background = view.findViewById(R.id.background);
        audio_player_cover = view.findViewById(R.id.cover);
        audio_player_seekbar = view.findViewById(R.id.seekbar);
        audio_player_play = view.findViewById(R.id.play);
        audio_player_rewind = view.findViewById(R.id.rewind);
        audio_player_forward = view.findViewById(R.id.forward);
        audio_player_sleeptimer = view.findViewById(R.id.sleeptimer);
        audio_player_playbackSpeed = view.findViewById(R.id.playback_speed);
        audio_player_elapsedTimeText = view.findViewById(R.id.elapsedtime);
        audio_player_totalTimeText = view.findViewById(R.id.totaltime);
        audio_navigationSpinner = view.findViewById(R.id.spinner_audio_player_navigation);
        audio_duration_progressBar = view.findViewById(R.id.audio_player_duration_progressbar);

        audio_player_play.setVisibility(View.GONE);
        audio_player_rewind.setVisibility(View.GONE);
        audio_player_forward.setVisibility(View.GONE);

        // The sleep-timer button and a long press on either play button both reach
        // controller.renderMinisleeptimer.
        audio_player_sleeptimer.setOnClickListener(clicked -> controller.renderMinisleeptimer());

        view.findViewById(R.id.bookmarks).setOnClickListener(clicked -> controller.addBookmark());

        audio_player_forward.setOnClickListener(clicked -> nextClick());
        audio_player_rewind.setOnClickListener(clicked -> prevClicked());
        audio_player_play.setOnClickListener(clicked -> playPauseClicked());
        audio_player_play.setOnLongClickListener(clicked -> longclickPlayButton());
        view.findViewById(R.id.playback_speed).setOnClickListener(clicked -> playbackSpeed());
        //endregion
    }

    protected void playbackSpeed() {
        controller.showPlaybackSpeed();
    }

    // Returns true so Android treats the long click as handled and does not follow it with a
    // regular click, which would otherwise also toggle playback.
    protected boolean longclickPlayButton() {
        controller.renderMinisleeptimer();
        return true;
    }

    protected void playPauseClicked() {
        controller.togglePlay();
    }

    protected void nextPageClicked() {
        controller.nextPage();
    }

    protected void previousPageClicked() {
        controller.previousPage();
    }

    protected void prevClicked() {
        controller.previous();
    }

    protected void nextClick() {
        controller.next();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_epub_reader;
    }

    // Dismisses every open dialog and drops the references, so the fragment holds no dialog once
    // it is stopped; each render method creates a fresh dialog next time.
    @Override
    public void onStop() {
        super.onStop();
        Dialogs.dismiss(dialog, positionDialog, miniSleepTimerDialog);
        positionDialog = null;
        dialog = null;
        miniSleepTimerDialog = null;
    }

    // Repeats the dialog cleanup, then unregisters the clipboard listener under the same API-level
    // condition used to register it in onViewCreated; below API 28 nothing was registered, so
    // nothing is removed.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialogs.dismiss(dialog, positionDialog, miniSleepTimerDialog);
        positionDialog = null;
        dialog = null;
        miniSleepTimerDialog = null;

        if ((getContext() != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.removePrimaryClipChangedListener(this);
        }
    }

    // Registers every listener and accessibility delegate first and calls controller.initialize
    // last, so callbacks triggered during initialization find the views and listeners already
    // wired.
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched before the clipboard listener is registered below; onPrimaryClipChanged and
        // onDestroyView both rely on this field.
        clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded; progress set programmatically by renderProgress
                // reports fromUser false and so does not loop back into the controller.
                if (fromUser) {
                    controller.progressChanged(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same forwarding for the audio panel's seek bar; both bars feed the same
        // controller.progressChanged.
        audio_player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    controller.progressChanged(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().addOnReadingPositionChangedListener(new OnReadingPositionChangedListener() {
            @Override
            public void onReadingPositionChanged(@NonNull SimpleLocatorData simpleLocatorData) {
                controller.readingPositionChanged(simpleLocatorData);
            }
        });

        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().addOnPageProgressionTimelineEventListener(new OnPageProgressionTimelineEventListener() {
            @Override
            public void onPageProgressionTimelineRecalculated(@NonNull PageProgressionTimeline pageProgressionTimeline) {
                EpubReaderFragment.this.pageProgressionTimeline = pageProgressionTimeline;
                // Reports the page index at the end of the visible range together with the total
                // page count, e.g. when two pages are visible side by side the later page's index
                // is sent. Both the recalculated and the range-changed events report the same way.
                controller.onProgress(pageProgressionTimeline.getVisibleTimelineRange().getEnd().getPageIndex(), pageProgressionTimeline.getTotalNumberOfPages());
            }

            @Override
            public void onPageProgressionTimelineVisibleRangeChanged(@NonNull PageProgressionTimeline pageProgressionTimeline) {
                EpubReaderFragment.this.pageProgressionTimeline = pageProgressionTimeline;
                controller.onProgress(pageProgressionTimeline.getVisibleTimelineRange().getEnd().getPageIndex(), pageProgressionTimeline.getTotalNumberOfPages());
            }

            // Recalculation progress is not reported; the controller only hears about the finished
            // timeline.
            @Override
            public void onPageProgressionTimelineRecalculating(double progress) {

            }
        });

        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().addOnActiveGestureTypeChangedListener(new OnActiveGestureTypeChangedListener() {
            @Override
            public void onActiveGestureTypeChanged(@NonNull ActiveGestureTypeChangedEngineEventData eventData) {
                ReaderViewGestureType newGestureType = eventData.getNewGestureType();
                // Only a change into swipe navigation tells the controller a page change is
                // coming; other gesture types and a null new type are ignored.
                if ((newGestureType != null) && newGestureType.equals(ReaderViewGestureType.SWIPE_NAVIGATION)) {
                    controller.pageAboutToChange();
                }
            }
        });

        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().addOnSelectionChangedListener(new OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(@NonNull SelectionChangedEngineEventData eventData) {
                // Each selection change jumps the controller to the selection's locator, with the
                // flag set to true.
                controller.jumpTo(eventData.getLocator(), true);
            }
        });

        audio_player_cover.setOnClickListener(hostView -> controller.processCoverClicked());

        cover.setOnClickListener(hostView -> controller.processCoverClicked());

        setupAccessibilityFeaturesForTelnetroReader();

        // Both spinners call setNavigation, which updates the controller and then the
        // accessibility labels of the navigation buttons.
        navigationSpinner.setOnSelectionChangeListener(this::setNavigation);
        audio_navigationSpinner.setOnSelectionChangeListener(this::setNavigation);

        // These first delegates label clicks with the page level and go on the page buttons and
        // the audio forward and rewind buttons. updateNavigationAccessibility later sets new
        // delegates on the audio buttons and on the previous and next buttons, while the page
        // buttons keep this page-level label.
        final String navigationString = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(Navigation.PAGE));

        final AccessibilityDelegateCompat nextPageAccessibilityDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View hostView, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(hostView, info);
                // Adds a click action whose label names the navigation level, so accessibility
                // services can describe what a click moves by.
                AccessibilityNodeInfoCompat.AccessibilityActionCompat customClick = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, hostView.getContext().getString(R.string.next_description_level, navigationString));
                info.addAction(customClick);
            }
        };

        ViewCompat.setAccessibilityDelegate(nextPageButton, nextPageAccessibilityDelegate);
        ViewCompat.setAccessibilityDelegate(audio_player_forward, nextPageAccessibilityDelegate);

        final AccessibilityDelegateCompat previousPageAccessibilityDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View hostView, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(hostView, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat customClick = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, hostView.getContext().getString(R.string.previous_description_level, navigationString));
                info.addAction(customClick);
            }
        };

        ViewCompat.setAccessibilityDelegate(previousPageButton, previousPageAccessibilityDelegate);
        ViewCompat.setAccessibilityDelegate(audio_player_rewind, previousPageAccessibilityDelegate);

        // From API 28 copies are watched through the clipboard listener. On older versions long
        // clicks on the web view are consumed by a listener returning true and long-clicking is
        // disabled, so the web view's own long-press handling does not run there.
        if ((getContext() != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.addPrimaryClipChangedListener(this);
        } else {
            telnetroReadingSystemView.getWebView().setOnLongClickListener(hostView -> true);
            telnetroReadingSystemView.getWebView().setHapticFeedbackEnabled(false);
            telnetroReadingSystemView.getWebView().setLongClickable(false);
        }

        // Runs on every API level; where the settings class lacks the method it logs the exception
        // and returns without changes.
        disableSelectedTextOptions();

        controller.initialize();
    }

    // Removes the player listener before stopping, so play, pause and error events raised while
    // the player stops no longer reach the controller through it. Returns false in every case.
    @Override
    public boolean onBackPressed() {
        if (mediaPlayer != null && syncMediaPlayerEventListener != null) {
            mediaPlayer.removeOnSyncMediaPlayerEventListener(syncMediaPlayerEventListener);
        }
        controller.stopPlayer();
        return false;
    }

    // Called by both spinners; updates the controller first and then the accessibility labels for
    // the new level.
    private void setNavigation(Navigation navigation) {
        controller.setNavigation(navigation);
        updateNavigationAccessibility(navigation);
    }

    //region Private helper
    private void disableSelectedTextOptions() {
        // Looks up WebSettings.setDisabledActionModeMenuItems by reflection with an int parameter;
        // if the method is missing, the lookup throws NoSuchMethodException and the settings stay
        // unchanged.
        WebSettings settings = telnetroReadingSystemView.getWebView().getSettings();
        Method m;
        try {
            m = settings.getClass().getMethod("setDisabledActionModeMenuItems", Integer.TYPE);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        try {
            // The flags are OR-ed into one mask, so share, web search and process-text entries are
            // removed from the text-selection menu in a single call.
            m.invoke(settings, WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH | WebSettings.MENU_ITEM_PROCESS_TEXT);
            return;
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Splits a whole-second count into hours, minutes and seconds, each padded to two digits. E.g.
    // 3725 gives 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds,
    // so 01:02:05. Hours do not wrap at a day, so 90000 gives 25:00:00.
    @SuppressLint("DefaultLocale")
    private String format(int duration) {
        int seconds = duration;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        // just to get 00:00:00
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    // Marks the reading view and, when it has one, its web view as important for accessibility,
    // and attaches the scroll-action delegate below to the web view only.
    private void setupAccessibilityFeaturesForTelnetroReader() {
        telnetroReadingSystemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        if (telnetroReadingSystemView.getWebView() != null) {
            telnetroReadingSystemView.getWebView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            telnetroReadingSystemView.getWebView().setAccessibilityDelegate(readingSystemViewAccessibilityDelegate);
        }
    }

    // Adds scroll-forward and scroll-backward actions labelled go next and go previous to the web
    // view's node info; performAccessibilityAction is not overridden, so the view's own handling
    // runs when they are triggered.
    private final View.AccessibilityDelegate readingSystemViewAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);

            AccessibilityNodeInfo.AccessibilityAction moveNext = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, "go next");
            info.addAction(moveNext);

            AccessibilityNodeInfo.AccessibilityAction movePrevious = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, "go previous");
            info.addAction(movePrevious);
        }
    };

    // The controller receives the publication before any player exists. An EPUB that offers the
    // media overlay format gets the overlay audio player; a PDF, or an EPUB without overlay, gets
    // a TTS player.
    private void onPublicationLoaded(ReaderPublication publication) {
        controller.publicationLoaded(publication, telnetroReadingSystemView);

        if ((publication instanceof EpubReaderPublication) && publication.getAvailableSyncMediaFormats().contains(SyncMediaFormat.EPUB_MEDIA_OVERLAY)) {
            createMediaPlayer(publication);
        } else {
            createTtsPlayer(publication);
        }
    }

    // Stores the player and builds the listener whose handlers forward errors, play and pause to
    // the controller; every other event is received and ignored. The stored field lets
    // onBackPressed remove this exact listener later, and a second call replaces both fields.
    private void addListeners(final SyncMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        syncMediaPlayerEventListener = new OnSyncMediaPlayerEventListener() {
            @Override
            public void onWaiting(@NonNull SyncMediaWaitingEngineEventData eventData) {

            }

            @Override
            public void onError(@NonNull SyncMediaErrorEngineEventData eventData) {
                controller.onError();
            }

            @Override
            public void onReaderViewSynchronizationStateChanged(@NonNull SyncMediaReaderViewSynchronizationStateData syncMediaReaderViewSynchronizationStateData) {

            }

            @Override
            public void onTimelinePositionChanged(@NonNull SyncMediaTimelinePositionData syncMediaTimelinePositionData, int playbackRateAgnosticDurationInMilliseconds) {

            }

            @Override
            public void onReady() {
            }

            @Override
            public void onPlay() {
                controller.onPlayStarted();
            }

            @Override
            public void onPaused() {
                controller.onPlayPaused();
            }

            @Override
            public void onEndReached() {

            }

            @Override
            public void onSeeking(@NonNull SyncMediaEngineEventData syncMediaSeekingEventData) {

            }

            @Override
            public void onSeeked(@NonNull SyncMediaEngineEventData eventData) {

            }

            @Override
            public void onSegmentFinished(@NonNull SyncMediaEngineEventData eventData) {

            }

            @Override
            public void onSegmentActive(@NonNull SyncMediaSegmentActiveEngineEventData eventData) {

            }

            @Override
            public void onSegmentDurationChanged(@NonNull SyncMediaSegmentDurationChangedEngineEventData eventData) {

            }
        };

        this.mediaPlayer.addOnSyncMediaPlayerEventListener(syncMediaPlayerEventListener);
    }

    private void createMediaPlayer(ReaderPublication publication) {
        // Returns without building a timeline when the app configuration does not support EPUB
        // controls, leaving the publication without a player; createTtsPlayer has the same check.
        if (!Application.getInstance().getConfig().supportsEpubControls()) {
            return;
        }

        ((EpubReaderPublication) publication).createMediaOverlaySyncMediaTimeline(publication.getSpine(),
                syncMediaTimeline -> {
                    // The timeline arrives in a callback; if the view field is null by then no
                    // player is created and the controller is not told.
                    if (telnetroReadingSystemView == null) {
                        return null;
                    }

                    SyncMediaPlayer mediaPlayer = telnetroReadingSystemView.getReadingSystemEngine().createSyncMediaPlayer(
                            syncMediaTimeline,
                            new SyncMediaPlayerInitOptions()
                    ).getOrNull();
                    // In this overlay path the player is attached to the reader view before
                    // listeners and synchronization options are set; the TTS path below sets
                    // options and listeners first and attaches last.
                    telnetroReadingSystemView.getReadingSystemEngine().getReaderView().setSyncMediaPlayer(mediaPlayer);
                    addListeners(mediaPlayer);


                    // Overlay and TTS players use the same synchronization options except the
                    // first argument, false here and true for TTS.
                    mediaPlayer.setManagedReaderViewSynchronizationOptions(
                            new SyncMediaManagedReaderViewSynchronizationOptions(
                                    false,
                                    true,
                                    0,
                                    true,
                                    false,
                                    2000
                            )
                    );

                    // The controller receives the player tagged with the AUDIO play mode, which
                    // sets it apart from the TTS case below.
                    controller.onPlayerSet(mediaPlayer, EpubReaderController.PlayMode.AUDIO);
                    return null;
                },
                (e) -> {
                    controller.onError();
                    return null;
                }, e -> null
        );
    }

    private void createTtsPlayer(ReaderPublication publication) {
        if (!Application.getInstance().getConfig().supportsEpubControls()) {
            return;
        }

        // Creates the highlight layer for spoken text, styled with the blend mode and background
        // color from the last renderReaderSettings call; before such a call both values are null.
        // renderHighlightColorEnabled later rewrites the first layer with the same two settings.
        ReaderViewAnnotationLayer annotationLayer = telnetroReadingSystemView.getReadingSystemEngine().getReaderView().createAnnotationLayer();
        annotationLayer.setOptions(
                new ReaderViewAnnotationLayerOptions(null, Collections.singletonMap("mix-blend-mode", blendMode), true, 0)
        );

        annotationLayer.setDefaultAnnotationOptions(
                new ReaderViewAnnotationOptions(null, null, null, null, null, Collections.singletonMap("background-color", highlightBackgroundColor))
        );

        // Passes this fragment as the synthesizer, so the engine delivers utterances to
        // addUtterance and its callbacks to init, both of which forward to the controller.
        publication.createTtsSyncMediaTimeline(
                publication.getSpine(),
                new TtsSyncMediaTimelineConfiguration(
                        this,
                        annotationLayer,
                        new SyncMediaTtsContentBlockRendererOptions(),
                        new SyncMediaTtsTimelineContentTransformationOptions()
                ),
                syncMediaTimeline -> {
                    if (telnetroReadingSystemView == null) {
                        return null;
                    }
                    SyncMediaPlayer mediaPlayer = telnetroReadingSystemView.getReadingSystemEngine().createSyncMediaPlayer(
                            syncMediaTimeline,
                            new SyncMediaPlayerInitOptions(
                                    true,
                                    0,
                                    0
                            )
                    ).getOrNull();

                    mediaPlayer.setManagedReaderViewSynchronizationOptions(
                            new SyncMediaManagedReaderViewSynchronizationOptions(
                                    true,
                                    true,
                                    0,
                                    true,
                                    false,
                                    2000
                            )
                    );

                    addListeners(mediaPlayer);
                    telnetroReadingSystemView.getReadingSystemEngine().getReaderView().setSyncMediaPlayer(mediaPlayer);

                    // Hands the player to the controller in TTS play mode once listeners and
                    // reader-view attachment are in place.
                    controller.onPlayerSet(mediaPlayer, EpubReaderController.PlayMode.TTS);
                    return null;
                },
                (e) -> {
                    controller.onError();
                    return null;
                }, e -> null
        );
    }

    // Builds new delegates whose click-action label names the given level and sets them on the
    // next and previous buttons and on the audio forward and rewind buttons, replacing earlier
    // delegates on those four views. The level name is looked up through the spinner's resource
    // map.
    private void updateNavigationAccessibility(final Navigation navigation) {
        final String navigationString = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(navigation));

        AccessibilityDelegateCompat nextPageAccessibilityDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View hostView, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(hostView, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat customClick = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, hostView.getContext().getString(R.string.next_description_level, navigationString));
                info.addAction(customClick);
            }
        };

        ViewCompat.setAccessibilityDelegate(nextButton, nextPageAccessibilityDelegate);
        ViewCompat.setAccessibilityDelegate(audio_player_forward, nextPageAccessibilityDelegate);

        final AccessibilityDelegateCompat previousPageAccessibilityDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View hostView, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(hostView, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat customClick = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, hostView.getContext().getString(R.string.previous_description_level, navigationString));
                info.addAction(customClick);
            }
        };

        ViewCompat.setAccessibilityDelegate(previousButton, previousPageAccessibilityDelegate);
        ViewCompat.setAccessibilityDelegate(audio_player_rewind, previousPageAccessibilityDelegate);

    }
    //endregion

    //region Controller Callbacks
    @Override
    public void renderSearchText() {
        // The search object and document list are put in the cache before launching, so the search
        // activity can read them back by these keys.
        Cache.put(Key.TELNETRO_DOCUMENT_SEARCH, telnetroReadingSystemView.getReadingSystemEngine().getReaderDocumentSearch());
        Cache.put(Key.TELNETRO_DOCUMENTS, telnetroReadingSystemView.getReadingSystemEngine().getReaderView().getReaderDocuments());
        launch(SearchEpubTextActivity.class);
    }

    // Loads the same cover reference three times: plain into the toolbar cover, blurred into the
    // audio panel background and plain into the audio cover, each with the no-cover placeholder.
    // Only the toolbar cover field is null-checked before all three loads.
    @Override
    public void renderCover(final String cover) {
        if (this.cover != null) {
            GlideApp.with(getContext()).load(cover).placeholder(R.drawable.nocover).into(this.cover);
            GlideApp.with(getContext()).load(cover).transform(new BlurTransformation(getContext())).placeholder(R.drawable.nocover).into(audio_player_background);
            GlideApp.with(getContext()).load(cover).placeholder(R.drawable.nocover).into(audio_player_cover);
        }
    }

    // The toolbar shows only for a PDF without audio, e.g. pdf=true, audio=false shows it while
    // pdf=true, audio=true hides it. Page buttons follow the PDF flag alone. The audio forward and
    // rewind buttons are hidden here whatever the flags; renderPlayerControls makes them visible
    // again.
    @Override
    public void renderControls(boolean pdf, boolean audio) {
        if (toolbar != null) {
            if (pdf && !audio) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

        if (nextPageButton != null) {
            nextPageButton.setVisibility(pdf ? View.VISIBLE : View.GONE);
        }
        //region player
        if (audio_player_forward != null) {
            audio_player_forward.setVisibility(View.GONE);
        }
        //endregion

        if (previousPageButton != null) {
            previousPageButton.setVisibility(pdf ? View.VISIBLE : View.GONE);
        }

        //region player
        if (audio_player_rewind != null) {
            audio_player_rewind.setVisibility(View.GONE);
        }
        //endregion
    }

    // Does nothing when the view is missing. A loaded publication goes through
    // onPublicationLoaded, which informs the controller and picks the player type.
    @Override
    public void renderPdf(RandomAccessDataSource dataSource, ReadingSessionOptions options) {
        if (telnetroReadingSystemView != null) {
            PdfRandomAccessDataSourceLoadConfig config = new PdfRandomAccessDataSourceLoadConfig(
                    dataSource,
                    options,
                    new PdfReaderPublicationOptions(),
                    new PdfPublicationOptions()
            );

            // PDF loading errors, like EPUB loading errors below, are passed to
            // controller.error.
            telnetroReadingSystemView.getReadingSystemEngine().loadPdf(config, publication -> {
                onPublicationLoaded(publication);
                return null;
            }, error -> {
                controller.error(error);
                return null;
            });
        }
    }

    // Same flow as renderPdf, with an EPUB load configuration using default publication and zip
    // options and an empty list.
    @Override
    public void renderEpub(RandomAccessDataSource dataSource, ReadingSessionOptions options) {
        if (telnetroReadingSystemView != null) {
            EpubRandomAccessDataSourceLoadConfig config = new EpubRandomAccessDataSourceLoadConfig(
                    dataSource,
                    options,
                    new EpubReaderPublicationOptions(),
                    Collections.emptyList(),
                    new ZipResourceProviderOptions()
            );


            telnetroReadingSystemView.getReadingSystemEngine().loadEpub(config, publication -> {
                onPublicationLoaded(publication);
                return null;
            }, error -> {
                controller.error(error);
                return null;
            });
        }
    }

    // Moves the reader view one step forward; completion and errors are both ignored.
    @Override
    public void renderNextPage() {
        if (telnetroReadingSystemView != null) {
            telnetroReadingSystemView.getReadingSystemEngine().getReaderView().next(() -> null, error -> null);
        }
    }

    // Sets the pause icon and its spoken description on both play buttons together, so the toolbar
    // and the audio panel always show the same state.
    @Override
    public void renderPause() {
        playPauseButton.setImageResource(R.drawable.ic_pause);
        playPauseButton.setContentDescription(getString(R.string.pause_description));

        //region player
        audio_player_play.setImageResource(R.drawable.ic_pause);
        audio_player_play.setContentDescription(getString(R.string.pause_description));
        //endregion
    }

    // Mirror of renderPause: both play buttons get the play icon and play description.
    @Override
    public void renderPlay() {
        playPauseButton.setImageResource(R.drawable.ic_play_arrow);
        playPauseButton.setContentDescription(getString(R.string.play_description));

        //region player
        audio_player_play.setImageResource(R.drawable.ic_play_arrow);
        audio_player_play.setContentDescription(getString(R.string.play_description));
        //endregion
    }

    @Override
    public void renderPreviousPage() {
        if (telnetroReadingSystemView != null) {
            telnetroReadingSystemView.getReadingSystemEngine().getReaderView().previous(() -> null, error -> null);
        }
    }

    // Each error call replaces the dialog field with a new error dialog, so only the latest one is
    // dismissed by onStop or onDestroyView.
    @Override
    public void renderError(int res) {
        dialog = Dialogs.error(getContext(), res);
        dialog.show();
    }

    @Override
    public void renderError(String error) {
        dialog = Dialogs.error(getContext(), error);
        dialog.show();
    }

    // Sets max before progress because a progress bar clamps progress to its current max: with an
    // old max of 100, total 300 and progress 250, setting progress first would store 100. The
    // audio panel's duration spinner is hidden once a progress value has arrived.
    @Override
    public void renderProgress(int progress, int total) {

        if (seekBar != null) {
            seekBar.setMax(total);
            seekBar.setProgress(progress);
        }

        //region player
        if (audio_player_seekbar != null) {
            audio_player_seekbar.setMax(total);
            audio_player_seekbar.setProgress(progress);
        }

        if (audio_duration_progressBar != null) {
            audio_duration_progressBar.setVisibility(View.GONE);
        }
        //endregion
    }

    @Override
    public void renderToc() {
        launch(TelnetroNavigationActivity.class);
    }

    // Moves the reader to the locator; if that fails it falls back to the start of the
    // publication. renderPage and renderSearchResult both route through here, so they share the
    // fallback.
    @Override
    public void renderLocator(SimpleLocatorData locator) {
        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().goTo(locator, () -> null, e -> {
            renderFirstPage();
            return null;
        });
    }

    @Override
    public void renderPage(ReaderPublicationNavigationItem selectedNavigationItem) {
        renderLocator(selectedNavigationItem.getLocator());
    }

    // Adds a renderer supplied by the controller to the reader view, with null as the second
    // argument.
    @Override
    public void renderRenderer(Renderer renderer) {
        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().addRenderer(renderer, null);
    }

    // Replaces the reader view's documents with the controller's list; renderSearchText later
    // caches whatever list the view then holds.
    @Override
    public void renderReaderDocuments(List<ReaderDocument> readerDocuments) {
        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().setReaderDocuments(readerDocuments);
    }

    @Override
    public void renderFirstPage() {
        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().goToStart(() -> null, error -> null);
    }

    // The dialog is shown through the host activity only when that activity is a BaseActivity;
    // otherwise the request does nothing. renderSetPlaybackSpeed follows the same rule.
    @Override
    public void renderAddBookmark() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).show(AddBookmarkDialogFragment.class);
        }
    }

    @Override
    public void renderSetPlaybackSpeed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).show(ReadingSpeedDialogFragment.class);
        }
    }

    // Tints both page buttons with the same color; neither is null-checked, so bindViews must have
    // run first.
    @Override
    public void renderNextPrevPageButtonsColor(int color) {
        nextPageButton.setColorFilter(color);
        previousPageButton.setColorFilter(color);
    }

    // Updates only the first annotation layer and does nothing when the view is null or has no
    // layers. When muted, the background becomes transparent instead of the stored color; the
    // blend mode is reapplied from the stored field either way.
    @Override
    public void renderHighlightColorEnabled(boolean muted) {
        if ((telnetroReadingSystemView != null) &&
                (!telnetroReadingSystemView.getReadingSystemEngine().getReaderView().getAnnotationLayers().isEmpty())) {
            ReaderViewAnnotationLayer actualAnnotationLayer = telnetroReadingSystemView.getReadingSystemEngine().getReaderView().getAnnotationLayers().get(0);

            actualAnnotationLayer.setOptions(
                    new ReaderViewAnnotationLayerOptions(null, Collections.singletonMap("mix-blend-mode", blendMode), true, 0)
            );

            actualAnnotationLayer.setDefaultAnnotationOptions(
                    new ReaderViewAnnotationOptions(null, null, null, null, null,
                            Collections.singletonMap("background-color", muted ? "transparent" : highlightBackgroundColor))
            );
        }
    }

    // Stores the highlight values first because renderHighlightColorEnabled, called next, reads
    // them. A font other than DEFAULT is loaded from an asset, then the reader options are copied
    // with the new palette, font set, font size and line height while every other value is carried
    // over.
    @Override
    public void renderReaderSettings(PublicationStylePalette palette, FontStyle font, double fontSize, double lineHeight, String highlightColor, String highlightBackgroundColor, String blendMode, boolean muted) {
        this.highlightColor = highlightColor;
        this.highlightBackgroundColor = highlightBackgroundColor;
        this.blendMode = blendMode;

        renderHighlightColorEnabled(muted);
        ReaderViewOptions readerViewOptions = telnetroReadingSystemView.getReadingSystemEngine().getReaderView().getOptions();
        PublicationStyleOptions publicationStyleOptions = readerViewOptions.getPublicationStyleOptions();

        PublicationStyleFontSet fontSet = null;
        if (font != FontStyle.DEFAULT) {
            try {
                InputStream input = getContext()
                        .getAssets().open(font.getPath().replace("file:///android_asset/", "").replace(".ttf", ".txt"));

                // The buffer is sized from available() and filled with a single read; the bytes
                // are then decoded as UTF-8 and passed as the font face data with a TTF media
                // type.
                int size = input.available();
                byte[] buffer = new byte[size];
                input.read(buffer);
                input.close();

                String fontData = new String(buffer, StandardCharsets.UTF_8);

                // The font name becomes the default family and a selector applies it to p, title
                // and h1 to h6. If the asset cannot be read the exception is swallowed and fontSet
                // stays null, the same outcome as the DEFAULT font.
                fontSet = new PublicationStyleFontSet(
                        new PublicationStyleFontDefaults(null, font.getName(), null, null, null, null),
                        Collections.singletonList(new PublicationStyleFontFace(font.getName(), null, null, null, MediaType.FONT_TTF, null, fontData)),
                        Collections.singletonList(new PublicationStyleFontSelector(font.getName(), "p, title, h1, h2, h3, h4, h5, h6")));
            } catch (IOException e) {
            }
        }

        // copy takes its arguments by position, so their order must match the library's signature;
        // only the publication style options change. In the style copy the second argument is
        // fixed to false, and font set, size, line height and palette come from the parameters.
        telnetroReadingSystemView.getReadingSystemEngine().getReaderView().setOptions(
                readerViewOptions.copy(
                        readerViewOptions.getContentDisplayAreaOptions(),
                        readerViewOptions.getDefaultPageProgressionDirection(),
                        readerViewOptions.getDefaultStartPageSpreadSlot(),
                        readerViewOptions.getEmitPointerMoveEventsOnHover(),
                        readerViewOptions.getForcePageProgressionDirection(),
                        readerViewOptions.getGestureOptions(),
                        readerViewOptions.getPageContainerOptions(),
                        readerViewOptions.getPageProgressionTimelineOptions(),
                        publicationStyleOptions.copy(
                                publicationStyleOptions.getDefaultFontFamily(),
                                false,
                                fontSet,
                                fontSize,
                                publicationStyleOptions.getLetterSpacing(),
                                lineHeight,
                                publicationStyleOptions.getPageMargins(),
                                palette,
                                publicationStyleOptions.getRemovePublicationDefinedHorizontalPageMargins(),
                                publicationStyleOptions.getTextAlignment(),
                                publicationStyleOptions.getTypographyResetOptions(),
                                publicationStyleOptions.getWordSpacing()
                        ),
                        readerViewOptions.getRefreshDelayMs(),
                        readerViewOptions.getRendererTransitionAnimationDurationMs(),
                        readerViewOptions.getRendererTransitionTimeoutMs(),
                        readerViewOptions.getTransformManagerOptions()
                )
        );
    }

    // Shows play, next and previous on both control sets and hides the audio duration spinner; the
    // audio buttons were hidden earlier by bindViews and renderControls. None of these views is
    // null-checked.
    @Override
    public void renderPlayerControls() {
        playPauseButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);

        //region player
        audio_player_play.setVisibility(View.VISIBLE);
        audio_player_forward.setVisibility(View.VISIBLE);
        audio_player_rewind.setVisibility(View.VISIBLE);
        audio_duration_progressBar.setVisibility(View.GONE);
        //endregion
    }

    // Selects the level on each spinner that exists and refreshes the accessibility labels. With
    // withToast the level name is shown as a short toast, skipped when the context or the resource
    // for that level is missing.
    @Override
    public void renderNavigation(Navigation navigation, boolean withToast) {
        if (this.navigationSpinner != null) {
            this.navigationSpinner.setSelection(navigation);
            updateNavigationAccessibility(navigation);

            if (withToast) {
                Context context = getContext();
                Integer resource = NavigationSpinner.RESOURCE_MAP.get(navigation);

                if ((context != null) && (resource != null)) {
                    Toast.makeText(context.getApplicationContext(), resource, Toast.LENGTH_SHORT).show();
                }
            }
        }

        //region player
        if (this.audio_navigationSpinner != null) {
            // The audio spinner block repeats the selection, label update and toast on its own,
            // independently of the toolbar spinner block above.
            this.audio_navigationSpinner.setSelection(navigation);
            updateNavigationAccessibility(navigation);

            if (withToast) {
                Context context = getContext();
                Integer resource = NavigationSpinner.RESOURCE_MAP.get(navigation);

                if ((context != null) && (resource != null)) {
                    Toast.makeText(context.getApplicationContext(), resource, Toast.LENGTH_SHORT).show();
                }
            }
        }
        //endregion
    }

    // Gives both spinners the same list of levels, skipping either one that is not bound.
    @Override
    public void renderNavigationList(List<Navigation> list) {
        if (this.navigationSpinner != null) {
            this.navigationSpinner.setItems(list);
        }

        //region player
        if (this.audio_navigationSpinner != null) {
            this.audio_navigationSpinner.setItems(list);
        }
        //endregion
    }

    @Override
    public void renderSearchResult(SearchResultItem searchResultItem) {
        renderLocator(searchResultItem.getLocator());
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    // Lists four durations and, only when a timer is running (remaining > 0), a fifth stop row;
    // the title then shows the remaining minutes rounded, e.g. 450000 ms gives 450000 / 1000 / 60
    // = 7.5, rounded to 8.
    @Override
    public void renderMiniSleepTimer(long remaining) {
        String miniSleeptimerTitle;
        final String minutes15, minutes30, minutes45, minutes60;

        List<CharSequence> items = new ArrayList<>(5);

        minutes15 = getString(R.string.sleeptimer_15_minutes_button_description);
        items.add(minutes15);

        minutes30 = getString(R.string.sleeptimer_30_minutes_button_description);
        items.add(minutes30);

        minutes45 = getString(R.string.sleeptimer_45_minutes_button_description);
        items.add(minutes45);

        minutes60 = getString(R.string.sleeptimer_60_minutes_button_description);
        items.add(minutes60);

        if (remaining > 0) {
            items.add(getString(R.string.mini_sleeptimer_stop));
            miniSleeptimerTitle = getString(R.string.mini_sleeptimer_title_active, Math.round(((float) remaining) / 1000f / 60f));
        } else {
            miniSleeptimerTitle = getString(R.string.sleeptimer_title);
        }

        miniSleepTimerDialog = Dialogs.options(getContext(),
                miniSleeptimerTitle,
                items.toArray(new String[0]),
                () -> {
                    // The checked row is read from the dialog's list view at the moment the choice
                    // is confirmed.
                    int selectedItem = miniSleepTimerDialog.getListView().getCheckedItemPosition();

                    // Index 4 exists only when the stop row was added, so it always means cancel;
                    // the other rows are matched by their text against the four duration strings
                    // and mapped to the millisecond constants.
                    if (selectedItem == 4) { // resume player and cancel sleep timer
                        controller.resumeAndCancelSleepTimer();
                    } else {
                        String selectedTitle = items.get(selectedItem).toString();

                        if (selectedTitle.equals(minutes15)) {
                            controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_15); // resume player and reset sleep timer for 15 minutes
                        } else if (selectedTitle.equals(minutes30)) {
                            controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_30); // resume player and reset sleep timer for 30 minutes
                        } else if (selectedTitle.equals(minutes45)) {
                            controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_45);  // resume player and reset sleep timer for 45 minutes
                        } else if (selectedTitle.equals(minutes60)) {
                            controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_60); // resume player and reset sleep timer for 60 minutes
                        }
                    }
                });

        miniSleepTimerDialog.show();
    }

    // Only easy navigation mode changes the layout: toolbar visible at the reader-bar height,
    // reading view visible, audio panel gone. Other modes leave the layout as it is, while the
    // reading view is marked important for accessibility in every mode.
    @Override
    public void renderNavigationMode(EpubNavigationMode mode) {
        if (mode == EpubNavigationMode.EASY_NAVIGATION_MODE) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.readerbar_height);
            telnetroReadingSystemView.setVisibility(View.VISIBLE);
            audio_player.setVisibility(View.GONE);
        }

        telnetroReadingSystemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    // Synthesizer entry point: each utterance the engine produces is queued in the controller.
    @Override
    public void addUtterance(TtsUtteranceData data) {
        controller.enqueue(data);
    }

    // Keeps nothing in the fragment; the engine's synthesizer callbacks go straight to the
    // controller.
    @Override
    public void init(TtsSynthesizerCallbacks callbacks) {
        controller.setTtsSynthesizerCallbacks(callbacks);
    }

    // Builds the message line by line: label, heading and level only when title is non-null, page
    // only when non-empty, then percentage and, when totalTime > 0, elapsed and total time through
    // format. The level name comes from the toolbar spinner's selection, and every line except the
    // duration line ends with the system line separator.
    @Override
    public void renderPosition(String label, String title, String page, int currentTime, int totalTime, int progression) {
        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.progression_title, label));
        message.append(System.getProperty("line.separator"));

        if (title != null) {
            message.append(getString(R.string.progression_heading, title));
            message.append(System.getProperty("line.separator"));
        }

        if (!TextUtils.isEmpty(page)) {
            message.append(getString(R.string.progression_page, page));
            message.append(System.getProperty("line.separator"));
        }

        if (title != null) {
            String navigationString = getContext().getString(NavigationSpinner.RESOURCE_MAP.get(navigationSpinner.getSelection()));
            message.append(getString(R.string.progression_level, navigationString));
            message.append(System.getProperty("line.separator"));
        }

        message.append(getString(R.string.progression_percentage, progression));
        message.append(System.getProperty("line.separator"));

        if (totalTime > 0) {
            String duration = format(totalTime);
            String time = format(currentTime);

            message.append(getString(R.string.progression_elapsed, time));
            message.append(System.getProperty("line.separator"));
            message.append(getString(R.string.progression_duration, duration));
        }

        positionDialog = Dialogs.message(getContext(), getString(R.string.book_progression_label), message.toString());
        positionDialog.show();
    }
    //endregion

    @Override
    public void onPrimaryClipChanged() {
        // Only the first clip item's text is forwarded; an empty clip or a first item without text
        // is ignored.
        if ((clipboard.getPrimaryClip() != null) && (clipboard.getPrimaryClip().getItemCount() > 0)) {
            CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (clipText != null) {
                String copyText = clipText.toString();
                controller.updateClipBoard(clipboard, copyText);
            }
        }
    }

    // UNSUPPORTED METHODS
    @Override
    public void setMuted(boolean muted) {
    }

    // These synthesizer playback methods have empty bodies, so calls to them from the engine have
    // no effect here.
    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void clearAndPause() {
    }

    @Override
    public void setVolume(double volume) {
    }

    @Override
    public void setPlaybackRate(double rate) {
    }

    @Override
    public void destroy() {
    }

    // The controller's previous-item render callback has an empty body in this view.
    @Override
    public void renderPrevious() {
    }
}
