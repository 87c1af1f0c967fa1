/*
 * Starts a Retry builder around a source factory; with(...) then gives the retrying Single.
 */
package be.jalrato.daisyonlineandroid.app.core.rx;

import io.reactivex.SingleSource;

import java.util.concurrent.Callable;

public class Single {
    public static <T> Retry<T> retry(Callable<? extends SingleSource<? extends T>> callable) {
        return new Retry<>(callable);
    }
}
