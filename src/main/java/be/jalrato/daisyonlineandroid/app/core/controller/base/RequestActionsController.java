/*
 * Works out which actions a content item offers and submits the one the user picks. If the config
 * supports issuing content, the only action is issue or return, chosen by subscription state.
 * Otherwise the server's multiple-choice question for the item supplies the actions, and its id is
 * stored per content id. submit sends issue, return or a generic action, showing a pending
 * indicator with a cancel action until an info message or error replaces it. Offline,
 * requestActions clears the actions and submit shows the no-internet error.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.base;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.misc.DisposableHolder;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class RequestActionsController extends LazyMetadataController implements IRequestActionsController {

    //region UI Handler

    public interface UIHandler extends LazyMetadataController.UIHandler {

        void renderInfo(String info);
        void renderPending(String title, boolean isPending, be.jalrato.daisyonlineandroid.framework.core.general.Action onCancel);
        void renderActionRequestError(int error);
    }

    //endregion

    //region Fields

    private final UIHandler uiHandler;
    /**
     * The application context, used here only to look up strings.
     */
    private final Context context;

    protected NetworkManager networkManager;

    /**
     * Built once in init with fixed ids; submit compares the chosen action to these with equals.
     */
    private Action issueContentAction;
    private Action returnContentAction;

    /**
     * The latest question id received; submit sends the one recorded for the item's content id
     * with every action that is not issue or return.
     */
    private String questionId;

    /**
     * Maps each content id to the question id from that item's last getBookActions reply. submit
     * looks the id up here, so an item never asked gives null.
     */
    private final Map<Object, String> questionIds = new HashMap<>();

    //endregion

    //region Constructors

    public RequestActionsController(Context context, UIHandler uiHandler) {
        super(uiHandler);

        this.context = context.getApplicationContext();
        this.uiHandler = uiHandler;

        // Runs after super, so the parent init has already set service and session; init here
        // needs context, which is assigned just above.
        init();
    }

    //endregion

    //region IRequestActionsController

    @Override
    public void requestActions(Content content) {

        if (networkManager.online()) {

            if (Application.getInstance().getConfig().supportsIssueContent()) {

                // An item that is not subscribed gets issue and a subscribed one gets return, so
                // the list always holds exactly one action.
                if (!content.isSubscribed()) {
                    content.setActions(Stream.of(issueContentAction).toList());
                } else {
                    content.setActions(Stream.of(returnContentAction).toList());
                }

                // This path makes no server call; the row is redrawn at once.
                renderContentUpdate(content);

            } else {

                DisposableUtil.addToComposite(service.getBookActions(session, content.getContentId()),
                        getCompositeDisposable()).subscribe(response -> {

                    GetQuestionsResponse.MultipleChoiceQuestion multipleChoiceQuestion = response.multipleChoiceQuestion;

                    // Without a question the item gets an empty action list rather than keeping
                    // its old actions.
                    if (multipleChoiceQuestion != null) {

                        questionId = multipleChoiceQuestion.id;
                        questionIds.put(content.getContentId(), multipleChoiceQuestion.id);
                        // Each choice becomes an Action; for example, a question with two choices
                        // gives two actions.
                        content.setActions(Stream.of(multipleChoiceQuestion.choices).map(Action::new).toList());

                    } else {
                        content.setActions(Collections.emptyList());
                    }

                    renderContentUpdate(content);

                }, e -> {
                    // A failed request is shown as no actions, not as an error.
                    e.printStackTrace();
                    content.setActions(Collections.emptyList());
                    renderContentUpdate(content);
                });
            }

        } else { // Offline

            // Offline also clears the actions, so old ones are not shown.
            content.setActions(Collections.emptyList());
            renderContentUpdate(content);
        }
    }

    @Override
    public void submit(Content content, Action action) {

        if (networkManager.online()) {

            // Checked before the generic path, so issue and return never reach submitAction.
            if (action.equals(issueContentAction)) {

                issueContent(content);

            } else if (action.equals(returnContentAction)) {

                returnContent(content);

            } else {

                // An action whose id contains removeFromBookshelf first stops the player if the
                // cached readable has the same ISBN as this content, so the removed book does not
                // keep playing.
                if (action.getId().contains("removeFromBookshelf")) {
                    be.jalrato.daisyonlineandroid.app.core.model.readable.Readable currentReadable =
                            (be.jalrato.daisyonlineandroid.app.core.model.readable.Readable) Cache.get(Key.READABLE);
                    if (currentReadable != null && currentReadable.content.getISBN().equals(content.getISBN())) {
                        DaisyPlayer.stop();
                    }
                }

                // The question id is looked up by content id, so the answer goes with the question
                // that was asked for this item.
                DisposableUtil.addToComposite(service.submitAction(session, questionIds.get(content.getContentId()), action),
                        getCompositeDisposable()).subscribe(response -> {

                    // On success the label text is shown, BookActionSubmittedEvent is posted and
                    // the pending indicator is cleared.
                    uiHandler.renderInfo(response.label.text);
                    RxBus.getInstance().post(new DetailController.BookActionSubmittedEvent());
                    uiHandler.renderPending(null, false, null);

                }, e -> {
                    uiHandler.renderPending(null, false, null);
                    uiHandler.renderActionRequestError(R.string.error_submit_failed);
                    e.printStackTrace();
                });

                // The pending indicator is shown after subscribing; its cancel action calls this
                // controller's dispose.
                uiHandler.renderPending(action.getLabel(), true, this::dispose);
            }

        } else { // Offline
            // Offline, nothing is sent and no pending indicator appears.
            uiHandler.renderActionRequestError(R.string.error_no_internet);
        }
    }

    //endregion

    //region Init

    private void init() {
        // The ids are fixed and the labels come from string resources.
        issueContentAction = new Action("issueContent", context.getString(R.string.issue_content));
        returnContentAction = new Action("returnContent", context.getString(R.string.popup_item_return_book));
        networkManager = NetworkManager.getInstance();
    }

    //endregion

    //region Return Content

    private void returnContent(Content content) {
        // Uses the ServiceManager singleton directly and sets the io and main-thread schedulers,
        // so the reply is handled on the UI thread.
        DisposableUtil.addToComposite(ServiceManager.getInstance()
                .returnContent(session, content.getContentId()), getCompositeDisposable())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    uiHandler.renderPending(null, false, null);

                    // A reply whose isReturned is false shows the same error as a failed call.
                    if(response.isReturned()){
                        uiHandler.renderInfo(context.getString(R.string.returned_content));
                    }else{
                        uiHandler.renderActionRequestError(R.string.error_submit_failed);
                    }

                }, e -> {

                    uiHandler.renderPending(null, false, null);
                    uiHandler.renderActionRequestError(R.string.error_submit_failed);
                });

        uiHandler.renderPending(returnContentAction.getLabel(), true, this::dispose);
    }

    //endregion

    //region Issue content

    private void issueContent(Content content) {

        // The composite is kept in a local so the finished request can be taken out of it.
        CompositeDisposable compositeDisposable = getCompositeDisposable();

        // The holder lets the doAfterTerminate lambda reach the disposable, which exists only once
        // subscribe returns.
        DisposableHolder disposableHolder = new DisposableHolder();

        disposableHolder.disposable = service.
                requestIssueContent(session, content.getContentId())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doAfterTerminate(() -> {
                    // Takes the finished request out of the composite after success or error
                    // alike.
                    compositeDisposable.remove(disposableHolder.disposable);
                })

                .subscribe(response -> {

                    // A reply that is not issued gets its own message, separate from the one used
                    // when the call fails.
                    if (!response.isIssued()) {
                        uiHandler.renderActionRequestError(R.string.could_not_issue_content);
                    } else {
                        uiHandler.renderInfo(context.getString(R.string.issued_content));
                    }

                    uiHandler.renderPending(null, false, null);

                }, e -> {

                    uiHandler.renderPending(null, false, null);
                    uiHandler.renderActionRequestError(R.string.error_submit_failed);
                });

        // Added only after subscribe has returned and filled the holder.
        compositeDisposable.add(disposableHolder.disposable);
        uiHandler.renderPending(issueContentAction.getLabel(), true, this::dispose);
    }

    //endregion
}
