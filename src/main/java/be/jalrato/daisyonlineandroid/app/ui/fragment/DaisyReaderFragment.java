/*
 * Runs the reader screen for a book. A WebView shows the book's HTML while the native bar, the
 * tap-zone buttons and a mini audio player forward user actions to DaisyReaderController. The
 * controller calls back through the UIHandler methods here to draw durations, elapsed time,
 * navigation level, player state, dialogs and reader settings. Script in the page reaches this
 * object as "AndroidInterface" to report readiness, applied settings, selected nodes and page
 * progress, and to ask for scroll data and animated scrolls. onViewCreated relies on the views
 * that bindViews stored and ends by calling controller.initialize(). onDestroyView nulls the
 * WebView, so bridge methods that run later check it for null.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.FragmentActivity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.DaisyReaderController;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.util.BlurTransformation;
import be.jalrato.daisyonlineandroid.app.ui.activity.ReaderNavigationActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.base.DetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.DaisyReaderWebView;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark.AddBookmarkDialogFragment;
import be.jalrato.daisyonlineandroid.app.ui.helper.JavascriptHandler;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.util.ViewUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

public class DaisyReaderFragment extends BaseFragment<DaisyReaderController> implements DaisyReaderController.UIHandler, View.OnTouchListener, ClipboardManager.OnPrimaryClipChangedListener {

    private static final String TAG = DaisyReaderFragment.class.getSimpleName();
    /**
     * Sleep-timer lengths in milliseconds; for example 15 * 60 * 1000 is 900000.
     * renderMiniSleepTimer passes them to the controller.
     */
    private static final int DEFAULT_MINUTES_15 = 15 * 60 * 1000;
    private static final int DEFAULT_MINUTES_30 = 30 * 60 * 1000;
    private static final int DEFAULT_MINUTES_45 = 45 * 60 * 1000;
    private static final int DEFAULT_MINUTES_60 = 60 * 60 * 1000;
    /**
     * Set in onViewCreated. On API 28 and later, copy events reach onPrimaryClipChanged through
     * the listener registered there.
     */
    private ClipboardManager clipboard;

    /**
     * Wraps the WebView for the calls that push highlights and user preferences into the page. Its
     * ready state decides whether onJavascriptReady applies the settings, and renderContent resets
     * it before each page load.
     */
    private JavascriptHandler js;

    /**
     * Kept so the list's click handler can read the checked position, and so onStop and
     * onDestroyView can dismiss it.
     */
    private AlertDialog miniSleepTimerDialog;

    protected Toolbar toolbar;

    protected NavigationSpinner navigationSpinner;
    protected ImageButton previousButton;
    protected ImageButton nextButton;
    protected ImageButton playPauseButton;
    protected SilentSeekBar seekBar;
    protected TextView durationLabel;
    protected TextView elapsedTimeLabel;
    protected ImageView cover;

    protected DaisyReaderWebView webview;
    protected ProgressBar progressBar;

    protected ImageButton nextLevelTapButton;
    protected ImageButton previousLevelTapButton;
    protected ImageButton nextTapButton;
    protected ImageButton previousTapButton;
    protected ImageButton playPauseTapButton;

    // advanced controls for easy navigation mode
    protected Group advancedViews;

    protected TextView textview_navigation_level;

    protected NavigationSpinner audio_navigationSpinner;

    // mini audio player
    protected View audio_player;
    protected ImageView audio_player_background;
    protected ImageView audio_player_cover;
    protected SeekBar audio_player_seekbar;
    protected ImageButton audio_player_play;
    protected ImageButton audio_player_forward;
    protected ImageButton audio_player_rewind;
    protected ImageButton audio_player_sleeptimer;
    protected AppCompatButton audio_player_playbackSpeed;
    protected TextView audio_player_elapsedTimeText;
    protected TextView audio_player_totalTimeText;
    protected ProgressBar audio_duration_progressBar;
    protected ProgressBar durationProgress;

    /**
     * True while the user drags the mini player's seek bar. renderPlayback skips updates while it
     * is set so the thumb does not jump, and renderSeekingProgress only writes text while it is
     * set.
     */
    private boolean seeking = false;

    /**
     * Non-null once the first readerSettingsDone has started the fade-in, which blocks further
     * fade-ins. onStop and onDestroyView clear it, so the next settings callback fades the page in
     * again.
     */
    private ObjectAnimator fadeInAnimator = null;

    /**
     * Bridge methods are called off the main thread. Anything that touches views or the controller
     * is posted through this handler.
     */
    private final Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onStop and onDestroyView can dismiss these dialogs if they are still showing.
     */
    private AlertDialog errorDialog;
    private AlertDialog positionDialog;
    /**
     * Holds the five tap-zone buttons, filled in onViewCreated. They share image centering, the
     * border tint from reader settings, visibility per navigation mode and the alpha animation on
     * player state changes.
     */
    private List<ImageButton> accessibilityButtons = new ArrayList<>();

    private static final long AUTOCROSS_THRESHOLD_MS = 500; // minimum time since the last user scroll before auto-scrolling
    /**
     * Set while a finger is down on the WebView; see onTouch. scrollTo skips auto-scrolling while
     * it is set.
     */
    private boolean webViewIsBeingTouched = false;
    /**
     * Time of the last scroll made by the user. It starts at 0, so the first auto-scroll is never
     * held back by the threshold.
     */
    private long lastScrollUpdate = 0;
    /**
     * False while scrollTo's own animation runs. This keeps the scroll listener from treating
     * programmatic scrolls as user scrolls and resetting lastScrollUpdate.
     */
    private boolean userScrolled = true;

    @Override
    public void onResume() {
        super.onResume();
        // Clears a touch flag that could stay set if the fragment was paused before the finger-up
        // or cancel event arrived; otherwise auto-scroll would stay blocked.
        webViewIsBeingTouched = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        js = new JavascriptHandler(webview);

        // On API 28 and later, copying is allowed and watched through the clipboard. On older
        // versions, long presses on the WebView are swallowed, and haptics and long-clicking are
        // turned off, so text cannot be selected at all.
        if (getContext() != null && Build.VERSION.SDK_INT >= 28) {
            clipboard.addPrimaryClipChangedListener(this);
        } else {
            webview.setOnLongClickListener((v) -> true);
            webview.setHapticFeedbackEnabled(false);
            webview.setLongClickable(false);
        }

        // No caching, so every page load and intercepted resource goes through the requests below
        // again.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Records user scrolls only. During scrollTo's animation userScrolled is false, so those
        // programmatic scroll changes leave the timestamp alone.
        webview.setOnScrollChangeListener((View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
            if (userScrolled) {
                lastScrollUpdate = System.currentTimeMillis();
            }
        });

        // onTouch returns false, so the WebView still handles the touch itself; the listener only
        // tracks whether a finger is down.
        webview.setOnTouchListener(this);
        webview.getSettings().setAllowFileAccess(true);
        webview.setWebViewClient(new WebViewClient() {
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // HTML pages load normally. Every other URL is mapped by
                // controller.transformWebUrl and served by the controller. When the controller
                // returns null, the default WebView loading is used as a fallback.
                if (!url.endsWith(".html")) {
                    String transformedUrl = controller.transformWebUrl(url);
                    WebResourceResponse response = controller.getWebResourceResponse(transformedUrl);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true for every link stops the WebView from navigating anywhere by
                // itself; pages change only through renderContent.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });


        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage console) {
                // A script error may mean the page never calls onJavascriptReady itself. Treating
                // the error as readiness still lets the settings be applied, and the isReady guard
                // stops this from running twice.
                if (console.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    // all errors should mark the javascript as ready
                    onJavascriptReady();
                }

                Log.d(TAG, console.message() + " -- From line "
                        + console.lineNumber() + " of "
                        + console.sourceId());
                return super.onConsoleMessage(console);
            }
        });

        // Exposes the methods marked @JavascriptInterface to page script under this name.
        // onDestroyView removes it under the same name.
        webview.addJavascriptInterface(this, "AndroidInterface");


        // Both spinners share one handler: a selection in either one sets the controller's
        // navigation level and updates the accessibility labels of the next and previous buttons.
        navigationSpinner.setOnSelectionChangeListener(this::setNavigation);
        audio_navigationSpinner.setOnSelectionChangeListener(this::setNavigation);

        // The main bar's seek bar is display only. Seeking is possible only on the mini player's
        // seek bar.
        seekBar.setEnabled(false);
        audio_player_seekbar.setEnabled(true);
        audio_player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user ask the controller to predict the time; renderPlayback's
                // own setProgress calls come with fromUser false and are ignored.
                if (fromUser)
                    controller.predictProgressTime(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The jump goes to the controller before the seeking flag is cleared.
                // renderPlayback therefore does not overwrite the thumb until the drag is done.
                controller.jumpTo(seekBar.getProgress());
                seeking = false;
            }
        });

        // The order here does not matter. Every loop over this list treats all five buttons the
        // same way.
        accessibilityButtons.add(previousTapButton);
        accessibilityButtons.add(nextTapButton);
        accessibilityButtons.add(previousLevelTapButton);
        accessibilityButtons.add(nextLevelTapButton);
        accessibilityButtons.add(playPauseTapButton);

        // NOTE: we have to wait for the controls to layout...
        ViewUtil.awaitLayout(view, this::transformAccessibleButtons);


        // The cast only restates the controller field's own type.
        cover.setOnClickListener((v) -> ((DaisyReaderController)controller).processCoverClicked());

        // Each button that the layout has twice (the main bar and the tap zones) gets the same
        // listener. On the previous and next buttons, a long press triggers undo or redo, which
        // subclasses may override.
        view.findViewById(R.id.rewind).setOnClickListener(v -> rewind());
        view.findViewById(R.id.forward).setOnClickListener(v -> forward());

        view.findViewById(R.id.imagebutton_previous).setOnClickListener(v -> previous());
        view.findViewById(R.id.imagebutton_tap_previous).setOnClickListener(v -> previous());
        view.findViewById(R.id.imagebutton_previous).setOnLongClickListener(v -> undo());
        view.findViewById(R.id.imagebutton_tap_previous).setOnLongClickListener(v -> undo());

        view.findViewById(R.id.imagebutton_next).setOnClickListener(v -> next());
        view.findViewById(R.id.imagebutton_tap_next).setOnClickListener(v -> next());
        view.findViewById(R.id.imagebutton_next).setOnLongClickListener(v -> redo());
        view.findViewById(R.id.imagebutton_tap_next).setOnLongClickListener(v -> redo());

        view.findViewById(R.id.imagebutton_tap_up).setOnClickListener(v -> previousNavLevel());
        view.findViewById(R.id.imagebutton_tap_down).setOnClickListener(v -> nextNavLevel());

        view.findViewById(R.id.imagebutton_play_pause).setOnClickListener(v -> togglePlay());
        view.findViewById(R.id.imagebutton_tap_play_pause).setOnClickListener(v -> togglePlay());

        view.findViewById(R.id.play).setOnClickListener(v -> togglePlay());
        view.findViewById(R.id.imagebutton_play_pause).setOnLongClickListener(v -> longclickPlayButton());
        view.findViewById(R.id.imagebutton_tap_play_pause).setOnLongClickListener(v -> longclickPlayButton());

        view.findViewById(R.id.sleeptimer).setOnClickListener(v -> miniSleeptimer());

        view.findViewById(R.id.bookmarks).setOnClickListener(v -> showBookmark());

        view.findViewById(R.id.playback_speed).setOnClickListener(v -> playbackSpeed());

        // Only affects text selection menus where the WebSettings method looked up by reflection
        // exists.
        disableSelectedTextOptions();  // disable some of the text copy features...

        // Called last, so every listener and view above is ready before the controller starts
        // calling back into the render methods.
        controller.initialize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(controller != null){
            // Runs only when a controller exists, since onDetach may come before one is created.
            controller.webViewReset();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the host go on with its normal back handling after playback stops.
        controller.stopDaisyPlayer();
        return false;
    }

    @Override
    public void onDestroyView() {
        // Detaches every listener, client and the bridge before the WebView field is nulled. After
        // that, callbacks from the page or the view find null and do nothing.
        webview.setOnScrollChangeListener(null);
        webview.setOnLongClickListener(null);
        webview.setOnTouchListener(null);
        webview.getSettings().setAllowFileAccess(false);
        webview.setWebChromeClient(null);
        webview.removeAllViews();
        webview.removeJavascriptInterface("AndroidInterface");
        webview.stopLoading();
        webview = null;
        // The clipboard listener is only registered on API 28 and later, so it is only removed
        // there too. onDestroy repeats the same removal.
        if (clipboard != null && Build.VERSION.SDK_INT >= 28)
            clipboard.removePrimaryClipChangedListener(this);
        super.onDestroyView();
        // js is used by render methods, which check it for null. Setting it to null after dispose
        // keeps them from reaching the disposed handler.
        js.dispose();
        js = null;
        accessibilityButtons.clear();

        // All three dialogs are dismissed and their references dropped together, so a later render
        // call makes fresh ones.
        Dialogs.dismiss(errorDialog,positionDialog, miniSleepTimerDialog);
        errorDialog = null;
        positionDialog = null;
        miniSleepTimerDialog = null;
        fadeInAnimator = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same dialog cleanup as onDestroyView. Clearing fadeInAnimator also lets the next
        // readerSettingsDone fade the page in again.
        Dialogs.dismiss(errorDialog,positionDialog, miniSleepTimerDialog);
        errorDialog = null;
        positionDialog = null;
        miniSleepTimerDialog = null;
        fadeInAnimator = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clipboard != null && Build.VERSION.SDK_INT >= 28)
            clipboard.removePrimaryClipChangedListener(this);
    }

    /**
     * On the mini audio player, rewind and forward step to the previous or next item, just like
     * the previous and next buttons; subclasses can change this.
     */
    protected void rewind() {
        controller.previous();
    }

    protected void forward() {
        controller.next();
    }

    protected void previous() {
        controller.previous();
    }

    /**
     * Returning true marks the long click as handled, so no plain click follows it.
     */
    protected boolean undo() {
        // normal player does not support undo
        return true;
    }

    protected void next() {
        controller.next();
    }

    protected boolean redo() {
        // normal player does not support redo
        return true;
    }

    protected void previousNavLevel() {
        controller.levelDown();
    }

    protected void nextNavLevel() {
        controller.levelUp();
    }

    protected void togglePlay() {
        controller.togglePlayerState();
    }

    /**
     * A long press on either play/pause button opens the sleep-timer choice through the
     * controller. Returning true consumes the press.
     */
    protected boolean longclickPlayButton() {
        controller.renderMinisleeptimer();
        return true;
    }

    protected void miniSleeptimer() {
        controller.renderMinisleeptimer();
    }

    protected void showBookmark() {
        controller.showBookmark();
    }

    protected void playbackSpeed(){
        controller.showPlaybackSpeed();
    }

    /**
     * Called from page script, or from onConsoleMessage on a script error. The post moves the work
     * to the main thread. The isReady check means settings are applied once per page, because
     * renderContent resets js before each load.
     */
    @Override
    @JavascriptInterface
    public void onJavascriptReady() {
        mainLooperHandler.post(() -> {
            if (js != null && !js.isReady()) {
                controller.applyReaderSettings(true);
                js.notifyReady();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void readerSettingsDone() {
        // The check runs on the bridge thread, while fadeInAnimator is only set later inside the
        // posted task. The page starts at an alpha set elsewhere and is animated to fully opaque
        // over 1000 ms, and the loading spinner is then hidden.
        if (fadeInAnimator == null) {
            mainLooperHandler.post(() -> {
                controller.renderSettingsDone();
                if (webview != null) {
                    fadeInAnimator = ObjectAnimator.ofFloat(webview, "alpha", 1.f);
                    // Auto-cancel stops any other running animator on the same target and
                    // property, so two fades never fight.
                    fadeInAnimator.setAutoCancel(true);
                    fadeInAnimator.setDuration(1000);
                    fadeInAnimator.start();
                }

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            });
        }
    }

    @JavascriptInterface
    public String getBookType() {
        // Page script reads this to learn the book type. It is the text form of the controller's
        // value.
        return controller.getBookType().toString();
    }

    @JavascriptInterface
    public void onNodeSelected(String args) {
        // Script may pass an empty string or the text "null" when nothing usable was selected;
        // both are ignored.
        if (args.isEmpty() || "null".equals(args))
            return;

        // Pattern.quote is needed because '[' and '*' have special meaning in a regex. For example
        // "a[*]b[*]c" splits into ["a", "b", "c"], which the controller then plays.
        String[] array = args.split(Pattern.quote("[*]"));
        mainLooperHandler.post(() -> controller.play(array));
    }

    @JavascriptInterface
    public int getScrollY() {
        // Returns 0 when the view is gone, so script running after onDestroyView gets a harmless
        // value.
        return webview != null ? webview.getScrollY() : 0;
    }

    @JavascriptInterface
    public int getHeight() {
        return webview != null ? webview.getHeight() : 0;
    }

    @JavascriptInterface
    public void scrollTo(int y, long duration) {
        // The controller can turn auto-scrolling off entirely.
        if (!controller.allowAutoScroll()) {
            return;
        }

        if (webview != null) {
            // A page request to scroll is dropped while a finger is down, or within 500 ms of the
            // last user scroll. For example, a request 300 ms after the user scrolled is ignored,
            // and one at 600 ms goes ahead.
            if (webViewIsBeingTouched || (System.currentTimeMillis() - lastScrollUpdate) <= AUTOCROSS_THRESHOLD_MS) {
                return;
            }

            // The animation must start on the view's thread, and the posted task checks the
            // WebView again because it may have been destroyed in the meantime.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (webview != null) {
                        userScrolled = false;
                        // Animates scrollY from the current position to y over the duration the
                        // page asked for. Auto-cancel stops an earlier scroll animation on the
                        // same property.
                        ObjectAnimator animator = ObjectAnimator.ofInt(webview, "scrollY", webview.getScrollY(), y)
                                .setDuration(duration);
                        animator.setAutoCancel(true);
                        animator.start();
                        // Starting may cancel a previous animation, whose cancel listener sets the
                        // flag back to true, so it is cleared again for this animation.
                        userScrolled = false;
                        // The flag is set back on both end and cancel, so user scrolls are tracked
                        // again whatever way the animation stops.
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                userScrolled = true;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                userScrolled = true;
                            }
                        });
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void setPageProgress(float percentage) {
        // Forwards the page's reading progress to the controller unchanged.
        controller.setPageProgress(percentage);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A raw action code of 0 sets the touch flag, and 1 or ACTION_CANCEL clears it. Other
        // actions, such as moves, keep the current state.
        if (motionEvent.getAction() == 0) {
            webViewIsBeingTouched = true;
        } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            webViewIsBeingTouched = false;
        }

        return false;
    }

    @Override
    protected DaisyReaderController createController() {
        // The fragment passes itself as the UIHandler, so the controller's render calls come back
        // to the methods below.
        return new DaisyReaderController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        // Looks up every view from fragment_reader. Several fields, like the mini player's play,
        // rewind and forward buttons, share ids with the click listeners set in onViewCreated.
        webview = view.findViewById(R.id.webview_player);
        progressBar = view.findViewById(R.id.progressBar);

        toolbar = view.findViewById(R.id.toolbar_player);
        advancedViews = view.findViewById(R.id.group_advanced_navigation_controls);

        cover = view.findViewById(R.id.imageview_cover);

        seekBar = view.findViewById(R.id.seekbar_player);
        durationProgress = view.findViewById(R.id.progressbar_totaltime);
        elapsedTimeLabel = view.findViewById(R.id.textview_elapsedtime);
        durationLabel = view.findViewById(R.id.textview_totaltime);

        previousButton = view.findViewById(R.id.imagebutton_previous);
        nextButton = view.findViewById(R.id.imagebutton_next);
        playPauseButton = view.findViewById(R.id.imagebutton_play_pause);
        navigationSpinner = view.findViewById(R.id.spinner_navigation);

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

        previousLevelTapButton = view.findViewById(R.id.imagebutton_tap_up);
        nextLevelTapButton = view.findViewById(R.id.imagebutton_tap_down);
        previousTapButton = view.findViewById(R.id.imagebutton_tap_previous);
        nextTapButton = view.findViewById(R.id.imagebutton_tap_next);
        playPauseTapButton = view.findViewById(R.id.imagebutton_tap_play_pause);
        textview_navigation_level = view.findViewById(R.id.tap_zones_navigation_level);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_reader;
    }


    private void setNavigation(Navigation navigation) {
        // The controller is told first, then the next and previous buttons' accessibility actions
        // are relabelled to name the new level.
        controller.setNavigation(navigation);
        updateNavigationAccessibility(navigation);
    }


    private void disableSelectedTextOptions() {
        WebSettings settings = webview.getSettings();
        Method method;
        try {
            // The method is looked up by reflection. If it is missing, the stack trace is printed
            // and the method returns without changing anything.
            method = settings.getClass().getMethod("setDisabledActionModeMenuItems", new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        try {
            // Passes a fixed bitmask of menu items to disable. Failures during the call are only
            // printed.
            method.invoke(settings, 7);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void updateNavigationAccessibility(Navigation navigation) {
        Context context = getContext();

        // Looks up the spoken name of the level through the spinner's resource map. Both delegates
        // below build their labels from it.
        String navigationString = context.getString(NavigationSpinner.RESOURCE_MAP.get(navigation));

        AccessibilityDelegateCompat nextDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Adds a label to the standard click action. A screen reader then announces what a
                // click does, for example moving to the next item at the current level, rather
                // than a plain button name.
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                host.getContext().getString(R.string.next_description_level,navigationString)));
            }
        };
        // One delegate is shared by every "next" style button: the main bar, the tap zone and the
        // mini player's forward button. They all announce the same level.
        ViewCompat.setAccessibilityDelegate(nextButton, nextDelegate);
        ViewCompat.setAccessibilityDelegate(nextTapButton, nextDelegate);
        // mini audio player:
        ViewCompat.setAccessibilityDelegate(audio_player_forward, nextDelegate);

        AccessibilityDelegateCompat previousDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfoCompat.ACTION_CLICK,
                                host.getContext().getString(R.string.previous_description_level, navigationString)));
            }
        };
        // The same sharing applies to the "previous" style buttons, including the mini player's
        // rewind.
        ViewCompat.setAccessibilityDelegate(previousButton, previousDelegate);
        ViewCompat.setAccessibilityDelegate(previousTapButton, previousDelegate);
        // mini audio player:
        ViewCompat.setAccessibilityDelegate(audio_player_rewind, previousDelegate);
    }

    /**
     * Turns a count of seconds into hh:mm:ss. For example, 3725 gives 3725/3600 = 1 hour,
     * (3725%3600)/60 = 2 minutes and 3725%60 = 5 seconds, so "01:02:05". Hours are not wrapped, so
     * 100 hours shows as "100:00:00".
     */
    private String format(int value) {
        // audio duration
        int hours = value / 3600;
        int minutes = (value % 3600) / 60;
        int seconds = value % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void transformAccessibleButtons() {
        // Runs after layout so that widths and heights are known. Every tap-zone icon is scaled by
        // 3 around the button's center.
        for (ImageButton button : accessibilityButtons) {
            // center image in button
            Matrix matrix = new Matrix();
            Drawable drawable = button.getDrawable();
            // The offsets place the icon's natural size in the middle of the button. For example,
            // a 150-pixel-wide button with a 24-pixel icon gives dx = (150-24)/2 = 63.
            float dx = (float) (button.getWidth() - drawable.getIntrinsicWidth()) / 2.0F;
            float dy = (float) (button.getHeight() - drawable.getIntrinsicHeight()) / 2.0F;
            matrix.setScale(3.f, 3.f, (float) button.getWidth() / 2.0F, (float) button.getHeight() / 2.0F);
            // preTranslate applies the centering offset before the scale. The icon is moved to the
            // center first and then grows around that center point.
            matrix.preTranslate(dx, dy);
            button.setImageMatrix(matrix);
        }
    }

    @Override
    public void renderReaderSettings(FontStyle fontStyle, FontSize fontSize, HighlightColour highlightColour, ThemeColour theme, LineSpacing lineSpacing) {
        // Does nothing until the page handler exists. The values worked out here are CSS color
        // strings sent to the page.
        if (js != null) {
            // calculated
            String foregroundColor;
            String backgroundColor;
            String highlightForegroundColor;
            String highlightBackgroundColor;

            //defaults
            int lightBorderColor = ContextCompat.getColor(getContext(), R.color.orange);
            int darkBorderColor = ContextCompat.getColor(getContext(), R.color.black);
            // The border tint defaults to the dark color, which a theme not listed below keeps,
            // along with empty color strings.
            int borderColor = darkBorderColor;

            switch (theme) {
                case WHITE_ON_BLACK:
                    // foreground is set with the background color
                    foregroundColor = "black";
                    backgroundColor = "white";

                    borderColor = lightBorderColor;
                    break;
                case BLACK_ON_WHITE:
                    // foreground is set with the background color
                    foregroundColor = "white";
                    backgroundColor = "black";

                    borderColor = darkBorderColor;
                    break;
                case YELLOW_ON_BLACK:
                    // foreground is set with the background color
                    foregroundColor = "black";
                    backgroundColor = "yellow";

                    borderColor = lightBorderColor;
                    break;
                case SEPIA:
                    foregroundColor = "rgb(249, 230, 217)";
                    backgroundColor = "black";
                    borderColor = darkBorderColor;
                    break;
                default:
                    foregroundColor = "";
                    backgroundColor = "";
                    break;
            }

            switch (highlightColour) {
                case YELLOW_ON_BLUE:
                    highlightForegroundColor = "yellow";
                    highlightBackgroundColor = "blue";
                    break;
                case BLUE_ON_YELLOW:
                    highlightForegroundColor = "blue";
                    highlightBackgroundColor = "yellow";
                    break;
                case BLACK_ON_GREEN:
                    highlightForegroundColor = "black";
                    highlightBackgroundColor = "green";
                    break;
                case BLACK_ON_LIGHT_BLUE:
                    highlightForegroundColor = "black";
                    highlightBackgroundColor = "#03A9F4";
                    break;
                default:
                    highlightForegroundColor = "";
                    highlightBackgroundColor = "";
                    break;
            }

            // Tints every tap-zone button with the border color of the chosen theme. For example,
            // yellow on black gives the light orange tint.
            for (ImageButton button : accessibilityButtons) {
                button.setColorFilter(borderColor);
            }

            // All the preferences go to the page in one call. Once the page has applied them, it
            // calls readerSettingsDone back.
            js.setUserPreferences(fontSize.getValue(), fontStyle.getName(), fontStyle.getPath(),
                    highlightBackgroundColor, highlightForegroundColor,
                    foregroundColor, backgroundColor, lineSpacing.getValue());
        }
    }

    @Override
    public void renderPositionFeedback(boolean visible) {
        // Both the main bar's labels and the mini player's labels are shown or hidden together,
        // but only when the main bar's labels are bound.
        if (elapsedTimeLabel != null && durationLabel != null) {
            if (visible) {
                elapsedTimeLabel.setVisibility(View.VISIBLE);
                durationLabel.setVisibility(View.VISIBLE);
                audio_player_elapsedTimeText.setVisibility(View.VISIBLE);
                audio_player_totalTimeText.setVisibility(View.VISIBLE);
            } else {
                elapsedTimeLabel.setVisibility(View.GONE);
                durationLabel.setVisibility(View.GONE);
                // on mini audio player
                audio_player_elapsedTimeText.setVisibility(View.GONE);
                audio_player_totalTimeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void renderDurationProgress(boolean visible) {
        // Shows or hides the duration progress bars in both players together.
        if (durationProgress != null) {
            if (visible) {
                durationProgress.setVisibility(View.VISIBLE);
                audio_duration_progressBar.setVisibility(View.VISIBLE);
            } else {
                durationProgress.setVisibility(View.GONE);
                audio_duration_progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void renderDuration(int seconds) {
        // Durations are in seconds, and both seek bars use the same scale. For example, 5400
        // seconds sets max 5400 and shows "01:30:00".
        if (seekBar != null && durationLabel != null && durationProgress != null) {
            String duration = format(seconds);
            durationLabel.setText(duration);
            durationLabel.setContentDescription(getString(R.string.duration_time_description, duration));

            // on mini audio player
            audio_player_totalTimeText.setText(duration);
            audio_player_totalTimeText.setContentDescription(getString(R.string.duration_time_description, duration));

            // A positive duration gives the seek bars their range, hides the duration progress
            // bars and brings the labels back to full alpha. A duration of 0 or less hides the
            // seek bars with INVISIBLE, which keeps their space in the layout.
            if (seconds > 0) {
                seekBar.setMax(seconds);
                audio_player_seekbar.setMax(seconds);

                audio_duration_progressBar.setVisibility(View.GONE);
                durationProgress.setVisibility(View.GONE);
                audio_player_totalTimeText.setAlpha(1.0F);
                durationLabel.setAlpha(1.0F);
                seekBar.setVisibility(View.VISIBLE);
                // on mini audio player
                audio_player_seekbar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(View.INVISIBLE);
                // on mini audio player
                audio_player_seekbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void renderPlayback(int seconds) {
        if (seekBar != null && elapsedTimeLabel != null) {
            // While the user is dragging, the thumb and elapsed time stay under the user's
            // control; renderSeekingProgress shows the predicted time in the meantime.
            if (!seeking) {
                seekBar.setProgress(seconds);
                audio_player_seekbar.setProgress(seconds);

                String remainingString = format(seconds);
                elapsedTimeLabel.setText(remainingString);
                elapsedTimeLabel.setContentDescription(getString(R.string.elapsed_time_description, remainingString));
                // on mini audio player
                audio_player_elapsedTimeText.setText(remainingString);
                audio_player_elapsedTimeText.setContentDescription(getString(R.string.elapsed_time_description, remainingString));
            }
        }
    }

    @Override
    public void renderSeekingProgress(int seconds) {
        // Only the mini player's elapsed text is updated, since its seek bar is the only one the
        // user can drag.
        if (seeking && audio_player_seekbar != null) {
            // update the elapsed time text from seekbar
            String remainingString = format(seconds);
            // on mini audio player
            audio_player_elapsedTimeText.setText(remainingString);
        }
    }

    @Override
    public void renderPosition(String title, @Nullable NavigationElement heading, @Nullable String page, int duration, int totalDuration, int progress) {
        StringBuilder sb = new StringBuilder();
        // Builds the position summary one line per item. The heading and level lines appear only
        // with a heading, the page line only with a page, and the elapsed and duration lines only
        // when totalDuration is positive.
        sb.append(getString(R.string.progression_title, title)).append(System.getProperty("line.separator"));

        if (heading != null)
            sb.append(getString(R.string.progression_heading, heading.getTitle()))
                    .append(System.getProperty("line.separator"));

        if (!TextUtils.isEmpty(page))
            sb.append(getString(R.string.progression_page, page))
                    .append(System.getProperty("line.separator"));

        if (heading != null)
            sb.append(getString(R.string.progression_level, getContext().getString(NavigationSpinner.RESOURCE_MAP.get(navigationSpinner.getSelection()))))
                    .append(System.getProperty("line.separator"));

        sb.append(getString(R.string.progression_percentage, progress))
                .append(System.getProperty("line.separator"));

        if (totalDuration > 0)
            sb.append(getString(R.string.progression_elapsed, format(duration)))
                    .append(System.getProperty("line.separator"))
                    .append(getString(R.string.progression_duration, format(totalDuration)));


        // The dialog is kept in a field so onStop and onDestroyView can dismiss it.
        positionDialog = Dialogs.message(getContext(), getString(R.string.book_progression_label), sb.toString());
        positionDialog.show();
    }

    @Override
    public void renderDetails() {
        launch(DetailActivity.class);
    }

    @Override
    public void enableBookCover(boolean enabled) {
        // A disabled cover is also hidden from accessibility services along with its children, so
        // it is neither clickable nor announced.
        cover.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        cover.setEnabled(enabled);
    }

    @Override
    public void renderContent(String url, String coverUrl) {
        // Loads the cover three times: plain in the main view, blurred as the mini player's
        // background, and plain as the mini player's cover. The nocover image is shown until each
        // load finishes.
        if (cover != null && js != null && webview != null) {
            GlideApp.with(getContext())
                    .load(coverUrl)
                    .placeholder(R.drawable.nocover)
                    .into(cover);
            // audio player
            GlideApp.with(getContext()).
                    load(coverUrl)
                    .transform(new BlurTransformation(getContext()))
                    .placeholder(R.drawable.nocover)
                    .into(audio_player_background);

            GlideApp.with(getContext())
                    .load(coverUrl)
                    .placeholder(R.drawable.nocover)
                    .into(audio_player_cover);

            // js is reset before the new page loads, so onJavascriptReady applies the settings
            // again for this page.
            js.reset();
            webview.loadUrl(url);
        }
    }

    @Override
    public void renderError(int resId) {
        Context context = getContext();
        // The dialog is only created while the fragment has a context. The field keeps it for
        // dismissal on stop or destroy.
        if (context != null) {
            errorDialog = Dialogs.error(context, resId);
            errorDialog.show();
        }
    }

    @Override
    public void renderError(String message) {
        Context context = getContext();
        if (context != null) {
            errorDialog = Dialogs.error(context, message);
            errorDialog.show();
        }
    }

    @Override
    public void renderNavigationMode(NavigationMode navigationMode) {
        // Tap zones are visible only in TAP_ZONES mode. Easy navigation shows the WebView with its
        // advanced controls, and the audio player mode shows only the mini player. A mode not
        // listed here changes only the WebView's accessibility and hides the tap buttons.
        int tapZonesVisibility = View.INVISIBLE;
        if (navigationMode == NavigationMode.TAP_ZONES) {
            toolbar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            // The toolbar wraps its content in tap-zone mode, while easy navigation sets it to the
            // fixed reader bar height.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            textview_navigation_level.setVisibility(View.VISIBLE);
            advancedViews.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            audio_player.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tapZonesVisibility = View.VISIBLE;

        } else if (navigationMode == NavigationMode.EASY_NAVIGATION_MODE) {
            toolbar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.readerbar_height);

            textview_navigation_level.setVisibility(View.GONE);
            advancedViews.setVisibility(View.VISIBLE);
            webview.setVisibility(View.VISIBLE);
            audio_player.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tapZonesVisibility = View.INVISIBLE;

        } else if (navigationMode == NavigationMode.AUDIO_PLAYER) {
            toolbar.setVisibility(View.GONE);
            textview_navigation_level.setVisibility(View.GONE);
            advancedViews.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            audio_player.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tapZonesVisibility = View.INVISIBLE;
        }

        // Whatever the mode, the WebView stays important for accessibility, including when it is
        // hidden.
        webview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        for (ImageButton button : accessibilityButtons) {
            button.setVisibility(tapZonesVisibility);
        }
    }

    @Override
    public void renderHighlight(Node node) {
        if (js != null)
            js.highlight(node);
    }

    @Override
    public void renderPlayerState(DaisyPlayer.State state) {
        // The main, tap-zone and mini player play/pause buttons all get the same icon and
        // description, so a screen reader announces the action a tap will take: play when paused,
        // pause when playing.
        if (getContext() != null) {
            if (playPauseButton != null) {
                switch (state) {
                    case PAUSED:
                        playPauseButton.setImageResource(R.drawable.ic_play);
                        playPauseButton.setContentDescription(getString(R.string.play_description));
                        playPauseTapButton.setImageResource(R.drawable.ic_play);
                        playPauseTapButton.setContentDescription(getString(R.string.play_description));

                        audio_player_play.setImageResource(R.drawable.ic_play);
                        audio_player_play.setContentDescription(getString(R.string.play_description));

                        for (ImageButton button : accessibilityButtons) {
                            // Fades the tap-zone buttons to full opacity, quickly (640 ms) when
                            // paused and slowly (4600 ms) when playing. Other states leave
                            // everything as it is.
                            button.animate().alpha(1.f).setDuration(640);
                        }
                        break;
                    case PLAYING:
                        playPauseButton.setImageResource(R.drawable.ic_pause);
                        playPauseButton.setContentDescription(getString(R.string.pause_description));
                        playPauseTapButton.setImageResource(R.drawable.ic_pause);
                        playPauseTapButton.setContentDescription(getString(R.string.pause_description));

                        audio_player_play.setImageResource(R.drawable.ic_pause);
                        audio_player_play.setContentDescription(getString(R.string.pause_description));

                        for (ImageButton button : accessibilityButtons) {
                            button.animate().alpha(1.f).setDuration(4600);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void renderNavigationList(List<Navigation> list) {
        // Both spinners get the same list of levels. Each is filled only if it is bound.
        if (navigationSpinner != null) {
            navigationSpinner.setItems(list);
        }
        if (audio_navigationSpinner != null) {
            audio_navigationSpinner.setItems(list);
        }
    }

    @Override
    public void renderNavigation(Navigation navigation, boolean announce) {
        if (navigationSpinner != null) {
            // Keeps both spinners, the tap-zone level text and the accessibility labels in step
            // with the controller's level.
            navigationSpinner.setSelection(navigation);
            audio_navigationSpinner.setSelection(navigation);
            textview_navigation_level.setText(getString(R.string.navigation_level_tap_zones, getString(NavigationSpinner.RESOURCE_MAP.get(navigation))));

            updateNavigationAccessibility(navigation);

            // When announce is set, a short toast names the new level, but only if a context
            // exists and the map has an entry for it.
            if (announce) {
                Context context = getContext();
                Integer resource = NavigationSpinner.RESOURCE_MAP.get(navigation);
                if (context != null && resource != null)
                    Toast.makeText(context.getApplicationContext(), resource, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void renderMiniSleepTimer(long offsetMilliseconds) {
        // The four fixed lengths are always listed. A fifth "stop" entry is added only when a
        // timer is running. The title then shows the remaining minutes, rounded: for example,
        // 1350000 ms is 22.5 minutes and becomes 23.
        List<String> list = new ArrayList<>(5);
        list.add(getString(R.string.sleeptimer_15_minutes_button_description));
        list.add(getString(R.string.sleeptimer_30_minutes_button_description));
        list.add(getString(R.string.sleeptimer_45_minutes_button_description));
        list.add(getString(R.string.sleeptimer_60_minutes_button_description));

        String title;
        if (offsetMilliseconds > 0) {
            list.add(getString(R.string.mini_sleeptimer_stop));
            title = getString(R.string.mini_sleeptimer_title_active,
                    (int) Math.round((float) offsetMilliseconds / 1000.f / 60.f));
        } else title = getString(R.string.sleeptimer_title);

        miniSleepTimerDialog = Dialogs.options(getContext(), title, list.toArray(new String[0]),
                () -> {
                    int position = miniSleepTimerDialog.getListView().getCheckedItemPosition();
                    // Position 4 can only be the stop entry, since it exists only when a timer is
                    // active.
                    if (position == 4) {
                        controller.resumeAndCancelSleepTimer();
                        return;
                    }
                    // The chosen label is matched back to its string resource to pick the length.
                    // For example, the 30-minute text resumes playback with a 1800000 ms timer.
                    String value = list.get(position);
                    if (value.equals(getString(R.string.sleeptimer_15_minutes_button_description))) {
                        controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_15);
                        return;
                    } else if (value.equals(getString(R.string.sleeptimer_30_minutes_button_description))) {
                        controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_30);
                        return;
                    } else if (value.equals(getString(R.string.sleeptimer_45_minutes_button_description))) {
                        controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_45);
                        return;
                    } else if (value.equals(getString(R.string.sleeptimer_60_minutes_button_description))) {
                        controller.resumeAndSetSleepTimer(DEFAULT_MINUTES_60);
                        return;
                    }
                });
        miniSleepTimerDialog.show();
    }

    @Override
    public void renderPlayBackSpeed(double speed) {
        // change the text in the playback speed button
        if (audio_player_playbackSpeed != null) {
            // Shows the double's standard string form with "%" appended. For example, 100.0
            // becomes "100.0%".
            audio_player_playbackSpeed.setText(speed + "%");
        }
    }

    @Override
    public void renderSetPlaybackSpeed() {
        FragmentActivity activityFragment = this.getActivity();
        // The dialog is only shown when the host activity is a BaseActivity; otherwise nothing
        // happens.
        if (activityFragment instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) activityFragment;
            activity.show(ReadingSpeedDialogFragment.class);
        }
    }

    @Override
    public void renderAddBookmark() {
        FragmentActivity activityFragment = this.getActivity();
        if (activityFragment instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) activityFragment;
            activity.show(AddBookmarkDialogFragment.class);
        }
    }

    @Override
    public void renderAudioPlayerSeekbar() {
        if (audio_player_seekbar != null) {
            audio_player_seekbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void renderToc() {
        launch(ReaderNavigationActivity.class);
    }

    @Override
    public void onPrimaryClipChanged() {
        // Only the first clip item is used. Its text, or "" when the item has none, is handed to
        // the controller together with the clipboard manager.
        if (clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0) {
            String selectedText = Optional.ofNullable(clipboard.getPrimaryClip().getItemAt(0).getText())
                    .map(Object::toString).orElse("");
            controller.updateClipBoard(clipboard, selectedText);
        }
    }

    @Override
    public void renderKeepScreenOn(boolean keepOn) {
        Activity activity = getActivity();
        if (activity != null) {
            // Adds or clears the keep-screen-on flag on the host window. Nothing happens when the
            // fragment has no activity.
            if (keepOn) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void renderBrailleNavigation(boolean enabled) {
        // Turning braille navigation on hides both the mini player and the toolbar. Turning it off
        // shows the toolbar again but leaves the mini player's visibility as it was.
        if (enabled) {
            audio_player.setVisibility(View.GONE);
        }

        toolbar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
