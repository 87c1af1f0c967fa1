/*
 * A process-wide event bus: post pushes any object into one serialized PublishSubject. register
 * delivers to a consumer only the objects whose exact class equals the requested one, on the main
 * thread unless a scheduler is given.
 */
package be.jalrato.daisyonlineandroid.app.core.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    private static final RxBus ourInstance = new RxBus();

    private final Subject<Object> mBusSubject;

    private RxBus() {
        // toSerialized lets post be called from several threads without breaking the subject's
        // one-at-a-time delivery.
        this.mBusSubject = PublishSubject.create().toSerialized();
    }

    public static RxBus getInstance() {
        return ourInstance;
    }

    public <T> Disposable register(final Class<T> eventClass, Consumer<T> eventConsumer) {
        return register(eventClass, eventConsumer, AndroidSchedulers.mainThread());
    }

    public <T> Disposable register(final Class<T> eventClass, Consumer<T> eventConsumer, Scheduler scheduler) {
        // Because classes must match exactly, a subclass event never reaches a superclass
        // registration. Errors are printed.
        return mBusSubject
                .filter(o -> o.getClass().equals(eventClass))
                .map(o -> (T) o)
                .observeOn(scheduler)
                .subscribe(eventConsumer, Throwable::printStackTrace);
    }

    public void post(Object o) {
        mBusSubject.onNext(o);
    }
}
