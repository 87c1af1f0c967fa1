package be.jalrato.daisyonlineandroid.app.core.misc;

import io.reactivex.disposables.Disposable;

/**
 * A mutable slot for a Disposable, for lambdas that must set it after they are created.
 */
public class DisposableHolder {
    public Disposable disposable;
}
