/*
 * Runs the detail screen for one content item taken from the cache: it plays an optional audio
 * sample, shows the item's metadata and offers actions such as issuing, returning or answering the
 * server's multiple-choice question for the book. Each network result is pushed back through the
 * UIHandler callbacks, and calls stay in the controller's composite so disposing the controller
 * cancels them. The constructor loads the item and session, and initialize sets up actions and the
 * sample once but re-renders the full state on every call. Issue and return flip the item's
 * subscription flag and rebuild the offered actions.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.detail.base;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for audio focus changes so the sample pauses when another app takes the audio
 * output.
 */
public class DetailController extends DisposableController implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Receives every render call.
     */
    private final UIHandler uiHandler;
    /**
     * Holds the application context rather than the caller's, so the controller does not keep the
     * caller's Context alive.
     */
    private final Context mContext;
    private AudioManager audioManager;
    private SimpleExoPlayer player;
    private Content mContent;
    private Session mSession;
    private NetworkManager networkManager;
    /**
     * Actions currently offered, replaced wholesale by requestBookActions and re-rendered from
     * initialize.
     */
    private List<Action> actions;
    /**
     * Id of the server question whose choices fill actions; submitAction needs it to answer that
     * question.
     */
    private String questionId;
    private ServiceManager serviceManager;
    /**
     * Guards the one-time setup in initialize.
     */
    private boolean initialized;
    /**
     * Starts as STOPPED, so the first togglePlay starts playback.
     */
    private State state = State.STOPPED;
    /**
     * Kept so a later initialize can re-render the loading indicator.
     */
    private boolean isLoadingActions;
    /**
     * The two locally built actions are compared against in submit to tell them from server
     * actions.
     */
    private Action issueContentAction;
    private Action returnContentAction;

    public DetailController(Context context, UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        this.mContext = context.getApplicationContext();

        // Runs before initialize, so the player, content and session exist by the time anything
        // renders.
        init();
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Audio focus is given up and the player released so the sample cannot keep playing or
        // holding system audio after the screen goes away.
        audioManager.abandonAudioFocus(this);
        player.stop();
        player.release();
    }

    /**
     * Callable more than once: the first call builds the local actions, loads book actions and
     * prepares the sample, and every call re-renders the whole current state.
     */
    public void initialize() {
        if (!initialized) {
            // Both local actions must exist before requestBookActions, which may offer one of
            // them.
            issueContentAction = createIssueContentAction();
            returnContentAction = createReturnContentAction();

            String isbn = mContent.getContentId();
            // requestActions is false here, so book actions are only loaded when a subclass
            // returns true.
            if (isbn != null && requestActions()) {
                requestBookActions(isbn);
            }

            String sampleId = mContent.getSample();
            if (sampleId != null) {
                preparePlayer(sampleId);
            }
        }

        uiHandler.renderActionProgress(isLoadingActions);
        uiHandler.renderContent(mContent, mSession.getServer().supports(Feature.SEARCH), new AllowedInfoRecords());
        uiHandler.renderPlayerState(state);
        // After the sample source is prepared the player leaves STATE_IDLE, so a repeat call still
        // reports the sample as available.
        uiHandler.renderSample(player.getPlaybackState() != Player.STATE_IDLE);
        uiHandler.renderActions(actions);

        initialized = true;
    }

    public void togglePlay() {
        switch (state) {
            case PLAYING:
                player.setPlayWhenReady(false);
                state = State.STOPPED;
                break;
            case STOPPED:
                // Seeking to 0 makes every start play the sample from the beginning instead of
                // resuming.
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                player.seekTo(0);
                player.setPlayWhenReady(true);
                state = State.PLAYING;
                break;
        }

        uiHandler.renderPlayerState(state);
    }

    /**
     * Only acts while online. Local actions go to issueContent or returnContent; any other action
     * is sent to the server as an answer to questionId.
     */
    public void submit(Action action) {
        if (networkManager.online()) {
            if (!action.isServerAction()) {
                if (action.equals(issueContentAction)) {
                    issueContent();
                } else if (action.equals(returnContentAction)) {
                    returnContent();
                }

                return;
            }

            // Removing a book from the bookshelf first stops the player if the cached readable is
            // the same book, compared by ISBN.
            if (action.getId().contains("removeFromBookshelf")) {
                Readable readable = (Readable) Cache.get(Key.READABLE);
                if (readable != null && readable.content.getISBN().equals(mContent.getISBN())) {
                    DaisyPlayer.stop();
                }
            }

            DisposableUtil.addToComposite(
                    serviceManager
                            .submitAction(mSession, questionId, action),
                    getCompositeDisposable())
                    .subscribe(response -> {
                        // The callback passed with the info message clears the list, renders it
                        // empty and reloads book actions, so the choices match the server state
                        // after the action.
                        uiHandler.renderInfo(response.label.text, () -> {
                            actions.clear();
                            uiHandler.renderActions(actions);
                            requestBookActions(mContent.getContentId());
                        });

                        RxBus.getInstance().post(new BookActionSubmittedEvent());
                        uiHandler.renderPending(null, false, null);
                    }, e -> {
                        uiHandler.renderPending(null, false, null);
                        uiHandler.renderError(R.string.error_submit_failed);
                        e.printStackTrace();
                    });

            // The pending indicator's cancel action disposes the controller, which drops the
            // running request.
            uiHandler.renderPending(action.getLabel(), true, this::dispose);
        } else {
            uiHandler.renderError(R.string.error_no_internet);
        }
    }

    public void search(String searchQuery) {
        // The query is cached under Key.SEARCH_QUERY before renderSearch, so it is already stored
        // when the UI moves on.
        Cache.put(Key.SEARCH_QUERY, searchQuery);
        uiHandler.renderSearch();
    }

    // --- UTIL

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes are zero or negative, so any loss while playing pauses through
        // togglePlay; gains are ignored and do not resume playback.
        if (focusChange <= 0 && state == State.PLAYING) {
            togglePlay();
        }
    }

    protected void renderBookIssued() {
        uiHandler.renderInfo(mContext.getString(R.string.issued_content),
                null);
    }

    protected void renderBookReturned() {
        uiHandler.renderInfo(mContext.getString(R.string.returned_content),
                null);
    }

    /**
     * Protected so a subclass can replace the label or id of the local actions.
     */
    protected Action createIssueContentAction() {
        return new Action("issueContent", mContext.getString(R.string.issue_content));
    }

    protected Action createReturnContentAction() {
        return new Action("returnContent", mContext.getString(R.string.popup_item_return_book));
    }

    private void init() {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        serviceManager = ServiceManager.getInstance();
        networkManager = NetworkManager.getInstance();

        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(mContext);
        builder.setTrackSelector(new DefaultTrackSelector(mContext));
        player = builder.build();

        mContent = (Content) Cache.get(Key.DETAIL_CONTENT);

        AnalyticsManager.getInstance().log("Show book info", mContent.getContentId(), "clientalpha");

        mSession = SessionManager.getInstance().getCurrent();

        actions = new ArrayList<>();
    }

    /**
     * Subclasses override this to turn on the book-action request in initialize.
     */
    protected boolean requestActions() {
        return false;
    }

    /**
     * Does nothing while offline. When the app config supports issuing content, exactly one local
     * action is offered, issue if not subscribed and return if subscribed, without a network call.
     * Otherwise the server's multiple-choice question supplies the actions.
     */
    private void requestBookActions(String isbn) {
        if (networkManager.online()) {
            if (Application.getInstance().getConfig().supportsIssueContent()) {
                if (!mContent.isSubscribed()) {
                    actions = Stream.of(issueContentAction).toList();
                } else {
                    actions = Stream.of(returnContentAction).toList();
                }

                uiHandler.renderActions(actions);
                return;
            }

            renderActionProgress(true);

            DisposableUtil.addToComposite(
                    serviceManager.getBookActions(mSession, isbn),
                    getCompositeDisposable())
                    .subscribe(response -> {
                        renderActionProgress(false);

                        GetQuestionsResponse.MultipleChoiceQuestion question = response.multipleChoiceQuestion;
                        // With no question in the response, questionId and the current actions
                        // stay as they were.
                        if (question != null) {
                            this.questionId = question.id;

                            actions = Stream.of(question.choices)
                                    .map(Action::new)
                                    .toList();

                            uiHandler.renderActions(actions);
                        }
                    }, e -> {
                        renderActionProgress(false);
                        e.printStackTrace();
                    });
        }
    }

    /**
     * Stores the flag as well as rendering it, so initialize can show the same loading state
     * again.
     */
    private void renderActionProgress(boolean loading) {
        isLoadingActions = loading;
        uiHandler.renderActionProgress(loading);
    }

    /**
     * On success the item is marked unsubscribed and actions are reloaded, so under issue-content
     * config the offer switches to the issue action. A response that is not returned shows an
     * error. Either way the event is posted and the pending indicator hidden.
     */
    private void returnContent() {
        DisposableUtil.addToComposite(
                serviceManager.returnContent(mSession, mContent.getContentId()),
                getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isReturned()) {
                        AnalyticsManager.getInstance().log("return content", mContent.getContentId(), "clientalpha");
                        renderBookReturned();
                        mContent.setSubscribed(false);
                        requestBookActions(mContent.getContentId());
                    } else {
                        uiHandler.renderError(R.string.error_submit_failed);
                    }

                    RxBus.getInstance().post(new BookActionSubmittedEvent());
                    uiHandler.renderPending(null, false, null);
                }, e -> {
                    uiHandler.renderPending(null, false, null);
                    uiHandler.renderError(R.string.error_submit_failed);
                });

        uiHandler.renderPending(returnContentAction.getLabel(), true, this::dispose);
    }

    /**
     * Mirror of returnContent: success marks the item subscribed, so the reload offers the return
     * action in its place.
     */
    private void issueContent() {
        DisposableUtil.addToComposite(
                serviceManager.requestIssueContent(mSession, mContent.getContentId()),
                getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isIssued()) {
                        AnalyticsManager.getInstance().log("issue content", mContent.getContentId(), "clientalpha");
                        renderBookIssued();
                        mContent.setSubscribed(true);
                        requestBookActions(mContent.getContentId());
                    } else {
                        uiHandler.renderError(R.string.could_not_issue_content);
                    }

                    RxBus.getInstance().post(new BookActionSubmittedEvent());
                    uiHandler.renderPending(null, false, null);
                }, e -> {
                    uiHandler.renderPending(null, false, null);
                    uiHandler.renderError(R.string.error_submit_failed);
                });

        uiHandler.renderPending(issueContentAction.getLabel(), true, this::dispose);
    }

    /**
     * Asks the server for the sample's resources and plays the first one's URI. A null or empty
     * list renders nothing, and an error reports the sample as unavailable.
     */
    private void preparePlayer(String resourceId) {
        DisposableUtil.addToComposite(
                ServiceManager.getInstance().requestResources(mSession, resourceId),
                getCompositeDisposable()
        ).subscribe(resources -> {
            if (resources != null && !resources.isEmpty()) {
                // The list element is cast to the resource type to read its uri.
                String uri = ((ContentResourcesResponse.Resource) resources.get(0)).uri;
                setPlayerSource(Uri.parse(uri));
                uiHandler.renderSample(true);
            }
        }, e -> {
            e.printStackTrace();
            uiHandler.renderSample(false);
        });
    }

    private void setPlayerSource(Uri uri) {
        // Streams over HTTP with 8000 ms connect and read timeouts, and follows redirects that
        // switch between http and https.
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(
                new DefaultHttpDataSource.Factory()
                        .setUserAgent(Util.getUserAgent(mContext, mContext.getPackageName()))
                        .setAllowCrossProtocolRedirects(true)
                        .setConnectTimeoutMs(8000)
                        .setReadTimeoutMs(8000));

        // Preparing without setPlayWhenReady only loads the source; playback waits for togglePlay.
        player.prepare(factory.createMediaSource(MediaItem.fromUri(uri)));
    }

    // --- CLASSES

    public static class BookActionSubmittedEvent {
    }

    /**
     * Callbacks the controller uses to draw the screen.
     */
    public interface UIHandler {
        void renderContent(Content content, boolean searchable, AllowedInfoRecords allowedInfoRecords);

        void renderInfo(String info, be.jalrato.daisyonlineandroid.framework.core.general.Action action);

        void renderError(int errorRes);

        void renderActions(List<Action> actions);

        void renderActionProgress(boolean loading);

        void renderActionSubmitted();

        /**
         * info is the label shown while waiting, action turns the indicator on or off, and
         * cancelAction is what cancelling runs, null when hiding.
         */
        void renderPending(String info, boolean action, be.jalrato.daisyonlineandroid.framework.core.general.Action cancelAction);

        void renderPlayerState(State state);

        void renderSample(boolean available);

        void renderSearch();
    }

    /**
     * Decides which metadata rows renderContent may show.
     */
    public static class AllowedInfoRecords {

        /**
         * Resource ids of allowed labels. An empty list means no label filter.
         */
        private final List<Integer> allowedList = new ArrayList<>();

        public AllowedInfoRecords() {
            if ("clientbeta".equals("clientgamma")) {
                allowedList.add(R.string.label_format);
                allowedList.add(R.string.label_size);
                allowedList.add(R.string.label_audio_duration);
                allowedList.add(R.string.label_creator);
                allowedList.add(R.string.label_narrator);
                allowedList.add(R.string.label_language);
                allowedList.add(R.string.label_audience);
                allowedList.add(R.string.label_publisher);
                allowedList.add(R.string.label_identifier);
                allowedList.add(R.string.label_available_on);
                allowedList.add(R.string.label_reading_type);
                allowedList.add(R.string.label_genre);
            }
        }

        /**
         * Empty or null info is never shown. With an empty list every non-empty record is shown.
         * Otherwise only listed labels are shown, and a narrator row whose text is exactly "N.B."
         * is hidden; for example label_narrator with "N.B." returns false, but with any other name
         * returns true.
         */
        public boolean renderRecord(int label, String info) {
            if (TextUtils.isEmpty(info))
                return false;

            if (allowedList.isEmpty())
                return true;

            if (allowedList.contains(label)) {
                return label != R.string.label_narrator || !info.equals("N.B.");
            }

            return false;
        }
    }

    /**
     * Playback state of the sample, which togglePlay switches between its two values.
     */
    public enum State {
        PLAYING,
        STOPPED
    }
}
