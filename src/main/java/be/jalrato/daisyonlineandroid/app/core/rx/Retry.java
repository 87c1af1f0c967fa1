/*
 * Builds an RxJava Single that subscribes again to a deferred source after a failure, as long as a
 * Recovery allows it. Each error first goes through the mapper and is then tested against the
 * recoveries in the order given. The first one that accepts it and has attempts left supplies a
 * publisher, and that publisher's emission triggers the retry; if none does, the mapped error ends
 * the Single. The mapper and the recoveries are read when the Single is subscribed.
 */
package be.jalrato.daisyonlineandroid.app.core.rx;

import android.util.Log;

import io.reactivex.Flowable;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

public class Retry<T> {
    private static final String TAG = "Retry";
    private static final Function<? super Throwable, ? extends Throwable> NOOP_MAPPER = cause -> cause;
    private final Callable<? extends SingleSource<? extends T>> callable;
    private List<Recovery> recoveries;
    private Function<? super Throwable, ? extends Throwable> mapper;

    Retry(Callable<? extends SingleSource<? extends T>> callable) {
        this.callable = callable;
        recoveries = Collections.emptyList();
        mapper = NOOP_MAPPER;
    }
    public Retry<T> map(Function<? super Throwable, ? extends Throwable> mapper) {
        this.mapper = mapper;
        return this;
    }
    public io.reactivex.Single<T> with(Recovery... recoveries) {
        this.recoveries = Arrays.asList(recoveries);
        // defer calls the callable on every resubscription, so each attempt gets a fresh source.
        return io.reactivex.Single.defer(callable).retryWhen(this::eval);
    }

    /**
     * retryWhen passes every error in here. An item from the returned publisher means subscribe
     * again, and an error means fail with it.
     */
    private Publisher<?> eval(Flowable<Throwable> errors) {
        return errors.map(this.mapper)
                .flatMap(cause -> {
                    for (final Recovery recovery : recoveries) {
                        if (recovery.isMatch(cause))
                            return recovery.publisher();
                    }
                    return Flowable.error(cause);
                });
    }
    /**
     * The counter lives as long as this object, so maxAttempts 2 lets the first two accepted
     * errors retry and refuses the third.
     */
    public static abstract class Recovery {
        private final int maxAttempts;
        private final AtomicInteger counter;

        public Recovery(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            this.counter = new AtomicInteger();
        }
        private boolean isMatch(Throwable cause) {
            if (accept(cause)) {
                Log.d(TAG, String.format("[Log %s] %s is allowed %d recovery attempt(s)", getClass().getSimpleName(), cause.getClass().getSimpleName(), maxAttempts));
                if (counter.incrementAndGet() <= maxAttempts) {
                    Log.d(TAG, String.format("[Log %s] Recovery attempt #%d (%d left)", getClass().getSimpleName(), counter.get(), maxAttempts - counter.get()));
                    return true;
                }
                else
                    Log.d(TAG, String.format("[Log %s] Max recovery attempts (%d) exceeded, failing with %s", getClass().getSimpleName(), maxAttempts, cause.getClass().getSimpleName()));
            }
            return false;
        }

        protected abstract Publisher<?> publisher();

        /**
         * Accepts any error by default; subclasses override this to limit which errors they
         * handle.
         */
        protected boolean accept(Throwable cause) {
            return true;
        }
    }
}
