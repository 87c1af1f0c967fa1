package be.jalrato.daisyonlineandroid.app.core.player;

import be.jalrato.daisyonlineandroid.app.core.player.smil.SmilProducer;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Retrieves a {@link Node} asynchronously, and provides the node when it becomes available.
 *
 * Only one request runs at a time (any previous request gets canceled when a new request is made).
 */
public class NodeProvider implements Disposable {

    private static final String TAG = NodeProvider.class.getName();
    private final AsyncDaisyBook book;
    private final SmilProducer smilProducer;
    private Disposable getNodeDisposable;
    private boolean isDisposed;

    public NodeProvider(AsyncDaisyBook book, SmilProducer smilProducer) {
        this.smilProducer = smilProducer;
        this.book = book;
    }

    /**
     * Retrieves a {@link Node} from the DaisyBook, asynchronously. A previous request will be canceled.
     * @param nodeSingle The source Single of the Node. If the Node is an invalid
     *                   {@link AsyncDaisyBook#NULL_NODE}, we'll try to retrieve it from the current SMIL file.
     * @param callback This callback will be invoked with the Node once it becomes available.
     */
    public void getNode(Single<Node> nodeSingle, Callback<Node> callback) {
        // After dispose() every request is dropped, and its callback is never invoked.
        if (isDisposed) {
            return;
        }
        // Disposing the old subscription means its callback will not fire, so only the latest
        // request reaches a caller.
        if (getNodeDisposable != null) {
            // We already have a request running, stop it.
            // Only one request can be done at a time.
            getNodeDisposable.dispose();
        }

        getNodeDisposable = nodeSingle
                .observeOn(Schedulers.io())
                .flatMapMaybe(node -> {
                    // If the SMIL Maybe completes empty, neither subscribe handler runs and the
                    // callback is not invoked.
                    if (!node.equals(AsyncDaisyBook.NULL_NODE)) {
                        return Maybe.just(node);
                    } else {
                        // No node available, produce it from the current SMIL file.
                        return (Maybe<Node>) smilProducer.getSmil(book.getCurrentSmilFilePath(), book.getCurrentNode());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        callback::invoke,
                        // Something went wrong, return NULL_NODE instead of a node.
                        e -> callback.invoke(AsyncDaisyBook.NULL_NODE)
                );
    }

    @Override
    public void dispose() {
        // Safe to call more than once. The flag is set even when no request was running.
        if (getNodeDisposable != null) {
            getNodeDisposable.dispose();
            getNodeDisposable = null;
        }
        isDisposed = true;
    }

    @Override
    public boolean isDisposed() {
        return isDisposed;
    }
}
