/*
 * Base for screen fragments that own a lifecycle-aware controller, inflate getLayoutResource, bind
 * it in bindViews, and navigate through the host activity, which must implement NavigationHandler.
 * onCreate builds the controller, applies the subclass's options-menu choice and retains the
 * instance. The subscriptions in compositeDisposable are cleared with each view. send starts an
 * activity for result under a fresh request id and keeps its callback until onActivityResult
 * delivers the Result and removes the entry.
 */
package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;
import be.jalrato.daisyonlineandroid.framework.ui.misc.DataTransmitter;
import be.jalrato.daisyonlineandroid.framework.ui.misc.NavigationHandler;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseFragment<C extends BaseController> extends Fragment implements DataTransmitter {

    /**
     * Static and shared by every fragment in the process, so each send gets a new id: 1, 2, 3, and
     * so on.
     */
    private static final AtomicInteger transmissionId = new AtomicInteger(0);

    private NavigationHandler navigationHandler;
    /**
     * Maps a request code to the callback waiting for its result. An entry is removed when its
     * result arrives.
     */
    private SparseArray<Callback<Result>> transmissionCallbacks = new SparseArray<>();

    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected C controller;

    protected abstract C createController();
    protected abstract void bindViews(View view);
    protected abstract int getLayoutResource();
    /**
     * Subclasses override this to request an options menu. The value is applied once in
     * onCreateInternal, because setHasOptionsMenu below does nothing.
     */
    protected boolean getHasOptionsMenu() {
        return false;
    }

    @Override @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        if (savedInstanceState == null) {
            onCreateInternal();
        } else {
            // On restoration, the controller is created only when
            // BaseActivity.isFirstOnCreateInvocation is false.
            if (!BaseActivity.isFirstOnCreateInvocation) {
                onCreateInternal();
            }
        }
    }

    private void onCreateInternal() {
        controller = createController();
        getLifecycle().addObserver(controller);
        // Calls the parent implementation directly, because this class's own override discards the
        // value.
        super.setHasOptionsMenu(getHasOptionsMenu());
    }

    @Override @CallSuper
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override @CallSuper
    public void onDestroyView() {
        super.onDestroyView();
        compositeDisposable.clear();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement NavigationHandler fails at attach time with a
        // RuntimeException.
        if (context instanceof NavigationHandler) {
            this.navigationHandler = (NavigationHandler) context;
        } else {
            throw new RuntimeException(context + " must implement NavigationHandler");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the navigation helpers below do nothing while the fragment is
        // detached.
        this.navigationHandler = null;
    }

    /**
     * The default returns false. Subclasses may override it to return true.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override @CallSuper
    public final void setHasOptionsMenu(boolean hasMenu) {
        // Remark: This method does not do anything. It is here solely to forbid explicitly setting the option menu;
        // fragments override getHasOptionsMenu() instead, which is applied when the fragment is created.
    }

    protected void goBack() {
        if (navigationHandler != null) {
            navigationHandler.goBack();
        }
    }

    /**
     * The argument may be null. The one-argument overload passes null.
     */
    protected void goTo(Class<? extends BaseFragment> fragment, @Nullable String argument) {
        if (navigationHandler != null) {
            navigationHandler.goTo(fragment, argument);
        }
    }

    protected void goTo(Class<? extends BaseFragment> fragment) {
        goTo(fragment, null);
    }

    protected void launch(Class<? extends BaseActivity> activity, boolean pop) {
        launch(activity, pop, false);
    }

    /**
     * pop and isNewRootActivity go to the handler unchanged. The shorter overloads default both to
     * false.
     */
    protected void launch(Class<? extends BaseActivity> activity, boolean pop, boolean isNewRootActivity) {
        if (navigationHandler != null) {
            navigationHandler.launch(activity, pop, isNewRootActivity);
        }
    }

    protected void launch(Class<? extends BaseActivity> activity) {
        launch(activity, false);
    }

    @Override
    public void send(Intent intent, Callback<Result> onActivityResult) {
        // Example: the first send in the process uses request code 1 and stores its callback under
        // 1, so an onActivityResult with requestCode 1 finds that callback.
        int id = transmissionId.incrementAndGet();
        transmissionCallbacks.put(id, onActivityResult);
        startActivityForResult(intent, id);
    }

    @Override @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Removing the entry right after the lookup makes each callback run at most once. A code
        // that send never issued finds no callback and is ignored here.
        Callback<Result> callback = transmissionCallbacks.get(requestCode);
        transmissionCallbacks.remove(requestCode);

        if (callback != null) {
            callback.invoke(new Result(resultCode, data));
        }
    }
}
