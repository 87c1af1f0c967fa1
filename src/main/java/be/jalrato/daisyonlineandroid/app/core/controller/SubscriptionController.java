/*
 * Loads the periodicals the server offers together with the user's current subscriptions, merges
 * them into one list of Content marked as subscribed or not, and hands it to the UIHandler sorted
 * by the user's chosen sort type. initialize triggers the first refresh once. Later refreshes come
 * from detail-screen BookActionSubmittedEvents or from a successful subscribe or cancel. refresh
 * starts a load only when none is running and the device is online. The loading flag is shared by
 * refresh, renderLoading and stop, so a load cut short by stop does not block the next refresh.
 * subscribe and cancelSubscription show a pending state that the request result clears, and on
 * success they post a SubscriptionChangedEvent.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.RequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Comparators;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.subscriptions.Subscription;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ReturnContentResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionController
        extends RequestActionsController implements ISubscriptionsController {

    /**
     * Stored as the application context and used only to resolve string resources.
     */
    private final Context context;
    private final UIHandler uiHandler;
    /**
     * Its keys are both the choices offered in the sort dialog and the lookup used by
     * renderContentList, so a sort type missing here cannot be selected or applied.
     */
    private final Map<SortType, Comparator<Content>> comparatorMap = new HashMap<>();
    /**
     * loading is true from the start of a load until its result or error arrives, and refresh is
     * skipped while it is set.
     */
    private boolean loading, initialized, destroyed;
    /**
     * Only their labels are used, as the text of the pending state shown while a request runs.
     */
    private Action issueContentAction, returnContentAction;

    public SubscriptionController(Context context, UIHandler uiHandler) {
        super(context, uiHandler);
        this.context = context.getApplicationContext();
        this.uiHandler = uiHandler;
        init();
    }

    /**
     * Called once from the constructor, before any load can start.
     */
    private void init() {
        this.issueContentAction = new Action("issueContent", context.getString(R.string.issue_content));
        this.returnContentAction = new Action("returnContent", context.getString(R.string.popup_item_return_book));
        // Any book action submitted on the detail screen reloads this list, and refresh ignores
        // the event while a load is already running.
        addRxBusDisposable(
                RxBus.getInstance().register(DetailController.BookActionSubmittedEvent.class, state -> refresh()));

        layout = Layout.LIST;

        comparatorMap.put(SortType.SORT_BY_TITLE, Comparators.TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_AUTHOR, Comparators.AUTHOR_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_LAST_USED, Comparators.LAST_USED_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_ADDED_DATE, Comparators.DATE_COMPARATOR);
    }

    /**
     * Single.zip emits only when both requests succeed, so a failure in either one fails the whole
     * load. On success it also replaces the user's subscription list as a side effect.
     */
    private Single<List<Content>> getContentList() {
        final Session session = SessionManager.getInstance().getCurrent();
        return Single.zip(
                ServiceManager.getInstance().requestContent(session, ContentType.PERIODICALS),
                ServiceManager.getInstance().requestContent(session, ContentType.SUBSCRIPTIONS),
                (periodicals, subscriptions) -> {
                    // One Subscription per periodical and then one Content per Subscription, built
                    // in the same order, so index i in both lists refers to the same periodical,
                    // which the match below relies on.
                    List<Subscription> periodicalSubscriptions =
                            Stream.of(periodicals).map(periodical -> new Subscription(periodical.id, periodical.title, session.getUser())).toList();
                    List<Content> periodicalContent =
                            Stream.of(periodicalSubscriptions).map(subscription -> new Content(subscription, session.getUser())).toList();
                    // Mark the periodicals the user is already subscribed to
                    List<Subscription> userSubscriptions = new ArrayList<>();
                    // Compares every subscribed id with every periodical. For example, 3
                    // subscriptions against 20 periodicals make 60 comparisons. Subscribed ids
                    // that match no periodical are dropped.
                    for (ContentListResponse.ContentItem subscription : subscriptions) {
                        for (int i = 0; i < periodicalContent.size(); i++) {
                            Content periodicalContentItem = periodicalContent.get(i);
                            if (periodicalContentItem.getContentId().equals(subscription.id)) {
                                periodicalContentItem.setSubscribed(true);
                                userSubscriptions.add(periodicalSubscriptions.get(i));
                            }
                        }
                    }
                    // Stores only the subscriptions that matched an offered periodical.
                    session.getUser().setSubscriptionList(userSubscriptions);
                    return periodicalContent;
                })
                .map(list -> {
                    // Subscribed items first, then by title
                    Collections.sort(list, new Comparator<Content>() {
                        @Override
                        public int compare(Content lhs, Content rhs) {
                            // The arguments are swapped so that subscribed items come first. With
                            // lhs unsubscribed and rhs subscribed, Boolean.compare(true, false) is
                            // 1, so lhs sorts after rhs, and ties fall back to the title.
                            int subscription = Boolean.compare(rhs.isSubscribed(), lhs.isSubscribed());
                            return subscription != 0 ? subscription : lhs.getTitle().compareTo(rhs.getTitle());
                        }
                    });
                    return list;
                });
    }

    /**
     * Keeps the loading flag and the on-screen spinner in step.
     */
    private void renderLoading(boolean show) {
        loading = show;
        uiHandler.renderLoading(show);
    }

    /**
     * contentList is replaced only on success. On error the previous list stays as it was and an
     * error is shown. Loading is cleared on both paths so that refresh can run again.
     */
    private void renderSubscriptions() {
        renderLoading(true);
        DisposableUtil.addToComposite(getContentList(), getCompositeDisposable())
                .subscribe(list -> {
                    contentList = list;
                    renderContentList();
                    renderLoading(false);
                }, error -> {
                    uiHandler.renderError(R.string.error_general);
                    renderLoading(false);
                });
    }

    /**
     * Only the first call loads; later calls do nothing, and reloads go through refresh.
     */
    public void initialize() {
        if (!initialized) {
            initialized = true;
            refresh();
        }
    }

    /**
     * When offline, the error is shown without touching the loading flag, so a later refresh can
     * still start.
     */
    public void refresh() {
        if (loading) {
            return;
        }
        if (NetworkManager.getInstance().online()) {
            renderSubscriptions();
        } else {
            uiHandler.renderError(R.string.error_no_internet);
        }
    }

    @Override
    protected void destroy() {
        destroyed = true;
        super.destroy();
    }

    @Override
    protected void stop() {
        super.stop();
        // Clears the flag and spinner after the base stop so that a load halted here does not
        // leave refresh blocked.
        renderLoading(false);
    }

    @Override
    protected void dispose() {
        super.dispose();
    }

    /**
     * Returns true only for the layout switch. Opening the sort dialog returns false.
     */
    public boolean processMenuOption(int menuItemId) {
        if (menuItemId == R.id.switch_layout) {
            // rotate moves to the next layout, and the choice is kept in SystemSettings under the
            // bookshelf layout key.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            renderContentList();
            return true;
        } else if (menuItemId == R.id.sort_options) {
            // The current choice is resolved from the user's settings, with the server's default
            // sort type passed in as the fallback.
            SortType selectedSortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
            uiHandler.renderSortSettings(selectedSortType, getSortTypes());
        }
        return false;
    }

    /**
     * Stores the choice under BOOKSHELF_SORT and re-sorts the already loaded list without a new
     * request.
     */
    public void setSelectedSortingMethod(SortType type) {
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT, type);
        renderContentList();
    }

    /**
     * The order follows HashMap key iteration, not the order in which the types were put in init.
     */
    private SortType[] getSortTypes() {
        SortType[] sortTypes = new SortType[comparatorMap.size()];
        int i = 0;
        for (SortType sortType : comparatorMap.keySet()) {
            sortTypes[i] = sortType;
            i++;
        }
        return sortTypes;
    }

    /**
     * contentList must be non-null. Sorting works on a copy, so contentList keeps its loaded
     * order.
     */
    private void renderContentList() {
        if (contentList.isEmpty()) {
            uiHandler.renderEmpty();
            return;
        }
        SortType sortType = Comparators.getSortType(comparatorMap, SessionManager.getInstance().getCurrent().getUser().getSettings(), session.getServer().getDefaultSortType());
        // comparatorMap.get returns null for a sort type that is not a key, so the resolved type
        // is expected to be one of the four put in init.
        List<Content> sortedList = Stream.of(contentList).sorted(comparatorMap.get(sortType)).toList();
        uiHandler.render(sortedList, layout);
    }

    /**
     * Requests issue of the periodical on the io scheduler and handles the reply on the main
     * thread. On success it shows a confirmation, notifies listeners and reloads the list; on
     * refusal or error it shows a submit error. The pending state is cleared on every path.
     */
    @Override
    public void subscribe(Content content) {
        Disposable request = DisposableUtil.addToComposite(ServiceManager.getInstance().requestIssueContent(session, content.getContentId()), getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (response.isIssued()) {
                                uiHandler.renderInfo(context.getString(R.string.subscription_success));
                                // The event tells other screens that subscriptions changed, and
                                // refresh reloads this list so the subscribed flags and order
                                // match the server.
                                RxBus.getInstance().post(new SubscriptionChangedEvent());
                                refresh();
                            } else {
                                uiHandler.renderError(R.string.error_submit_failed);
                            }
                            uiHandler.renderPending(null, false, null);
                        },
                        (error) -> {
                            uiHandler.renderPending(null, false, null);
                            uiHandler.renderError(R.string.error_submit_failed);
                        });
        // Shows the pending state after subscribing. Because the result is delivered through the
        // main-thread scheduler, a caller on the main thread sees this run before the callback
        // clears it. The cancel callback disposes only this request.
        uiHandler.renderPending(issueContentAction.getLabel(), true, request::dispose);
    }

    /**
     * Same flow as subscribe, but it returns the content and clears the pending state before
     * checking the reply.
     */
    @Override
    public void cancelSubscription(Content content) {
        Disposable request = DisposableUtil.addToComposite(ServiceManager.getInstance().returnContent(session, content.getContentId()), getCompositeDisposable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ReturnContentResponse response) -> {
                            uiHandler.renderPending(null, false, null);
                            if (response.isReturned()) {
                                uiHandler.renderInfo(context.getString(R.string.subscription_canceled));
                                RxBus.getInstance().post(new SubscriptionChangedEvent());
                                refresh();
                            } else {
                                uiHandler.renderError(R.string.error_submit_failed);
                            }
                        },
                        (error) -> {
                            uiHandler.renderPending(null, false, null);
                            uiHandler.renderError(R.string.error_submit_failed);
                        });
        uiHandler.renderPending(returnContentAction.getLabel(), true, request::dispose);
    }

    @Override
    public void details(Content content) {
        // The detail screen reads the selected content from the Cache under DETAIL_CONTENT, so it
        // is stored before renderDetails navigates there.
        Cache.put(Key.DETAIL_CONTENT, content);
        uiHandler.renderDetails();
    }

    /**
     * Callbacks the view implements. All calls from result handlers arrive on the main thread or
     * the thread the load's result is delivered on.
     */
    public interface UIHandler extends RequestActionsController.UIHandler {
        void renderLoading(boolean loading);

        void render(List<Content> contentList, Layout layout);

        void renderDetails();

        void renderError(int message);

        void renderEmpty();

        void renderSortSettings(SortType selectedType, SortType[] sortTypes);
    }

    /**
     * A marker event with no data, posted after a successful subscribe or cancel.
     */
    public static class SubscriptionChangedEvent {

    }
}
