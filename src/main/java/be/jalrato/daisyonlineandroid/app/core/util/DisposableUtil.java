/*
 * Wraps an RxJava Observable, Completable or Single so that each subscription is added to a
 * CompositeDisposable while it runs. The upstream disposable is added on subscribe and removed on
 * dispose or after termination, so disposing the composite cancels only live subscriptions. A null
 * composite makes the wrapper do nothing extra.
 */
package be.jalrato.daisyonlineandroid.app.core.util;

import be.jalrato.daisyonlineandroid.app.core.misc.DisposableHolder;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableUtil {

    public static <T> Observable<T> addToComposite(Observable<T> observable, CompositeDisposable compositeDisposable) {
        // Keeps the upstream disposable captured at subscribe time, so the dispose and terminate
        // callbacks can remove that same disposable later.
        final DisposableHolder disposableHolder = new DisposableHolder();
        return observable
                .doOnSubscribe(disposable -> {
                    disposableHolder.disposable = disposable;
                    add(disposableHolder.disposable, compositeDisposable);
                })
                .doOnDispose(() -> remove(disposableHolder.disposable, compositeDisposable))
                .doAfterTerminate(() -> remove(disposableHolder.disposable, compositeDisposable));
    }

    public static Completable addToComposite(Completable observable, CompositeDisposable compositeDisposable) {
        final DisposableHolder disposableHolder = new DisposableHolder();
        return observable
                .doOnSubscribe(disposable -> {
                    disposableHolder.disposable = disposable;
                    add(disposableHolder.disposable, compositeDisposable);
                })
                .doOnDispose(() -> remove(disposableHolder.disposable, compositeDisposable))
                .doAfterTerminate(() -> remove(disposableHolder.disposable, compositeDisposable));
    }

    public static <T> Single<T> addToComposite(Single<T> observable, CompositeDisposable compositeDisposable) {
        final DisposableHolder disposableHolder = new DisposableHolder();
        return observable
                .doOnSubscribe(disposable -> {
                    disposableHolder.disposable = disposable;
                    add(disposableHolder.disposable, compositeDisposable);
                })
                .doOnDispose(() -> remove(disposableHolder.disposable, compositeDisposable))
                .doAfterTerminate(() -> remove(disposableHolder.disposable, compositeDisposable));
    }

    private static void add(Disposable disposable, CompositeDisposable compositeDisposable) {
        // Adding to an already disposed composite would dispose the new subscription at once; this
        // check leaves it running instead.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.add(disposable);
        }
    }

    private static void remove(Disposable disposable, CompositeDisposable compositeDisposable) {
        if (compositeDisposable != null) {
            // CompositeDisposable.remove also disposes the removed item, which has no further
            // effect after termination.
            compositeDisposable.remove(disposable);
        }
    }
}
