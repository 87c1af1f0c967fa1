/*
 * Base for dialog fragments that own a lifecycle-aware controller. Such a fragment either shows a
 * plain layout or, when a subclass supplies a DialogContainer, wraps that layout in an AlertDialog
 * with a title and buttons. onCreate makes the controller and reads the container. In container
 * mode onCreateDialog builds the alert and inflates the layout into mView, which onCreateView
 * returns so that the same view gets bound in onViewCreated. The instance is retained across
 * configuration changes, the subscriptions in compositeDisposable are cleared with each view, and
 * a one-shot dismiss listener can be attached from outside.
 */
package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.activity.BaseActivity;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseDialogFragment<T extends BaseController> extends DialogFragment {

    /**
     * Null selects the framework's default dialog, with the layout inflated in onCreateView.
     * Non-null makes onCreateDialog build an AlertDialog around the layout.
     */
    private DialogContainer dialogContainer;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Holds the layout that onCreateDialog inflated in container mode. onCreateView relies on
     * onCreateDialog having run first so that it can return this view.
     */
    private View mView;


    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected T controller;

    protected abstract T createController();
    protected abstract void bindViews(View view);
    protected abstract int getLayoutResource();
    /**
     * Subclasses override this to return a container. The default null keeps the plain dialog.
     */
    protected DialogContainer getDialogContainer() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the same instance and its controller survive a configuration change.
        setRetainInstance(true);

        // A fresh creation always builds the controller. On restoration, the controller is built
        // only when BaseActivity.isFirstOnCreateInvocation is false.
        if (savedInstanceState == null) {
            onCreateInternal();
        } else {
            if (!BaseActivity.isFirstOnCreateInvocation) {
                onCreateInternal();
            }
        }
    }

    private void onCreateInternal() {
        controller = createController();
        // Registering the controller as an observer lets it follow this fragment's lifecycle
        // events.
        getLifecycle().addObserver(controller);

        dialogContainer = getDialogContainer();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The plain mode inflates the layout here. Container mode returns the view already placed
        // in the alert.
        if (dialogContainer == null) {
            return inflater.inflate(getLayoutResource(), container, false);
        } else {
            return mView;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (dialogContainer == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // The hosting activity serves as the context, and the title is a string resource id taken
        // from the container.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(dialogContainer.getTitle());

        // Inflated with no parent because the alert owns the layout. It is stored in mView for
        // onCreateView.
        mView = LayoutInflater.from(getContext()).inflate(
                getLayoutResource(),
                null,
                false
        );
        dialogBuilder.setView(mView);

        // Each button is added only when the container returns one, so a null leaves that button
        // out.
        final DialogContainerButton positiveButton = dialogContainer.getPositiveButton();
        if(positiveButton != null) {
            dialogBuilder.setPositiveButton(
                    positiveButton.getText(),
                    positiveButton.getClickListener()
            );
        }
        DialogContainerButton negativeButton = dialogContainer.getNegativeButton();
        if(negativeButton != null) {
            dialogBuilder.setNegativeButton(
                    negativeButton.getText(),
                    negativeButton.getClickListener()
            );
        }
        DialogContainerButton neutralButton = dialogContainer.getNeutralButton();
        if(neutralButton != null) {
            dialogBuilder.setNeutralButton(
                    neutralButton.getText(),
                    neutralButton.getClickListener()
            );
        }

        return dialogBuilder.create();
    }



    @Override
    public void onDestroyView() {
        // For a retained dialog, this clears the dismiss message so that no message is sent
        // through it after the view goes.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
        // The same final CompositeDisposable serves the whole fragment. Clearing it disposes the
        // current subscriptions but leaves it usable for the next view.
        this.compositeDisposable.clear();
    }

    /**
     * The listener fires at most once, because onDismiss drops it after calling it. It must be set
     * again to observe a later dismissal.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
            this.dismissListener = null;
        }
    }

    /**
     * Describes the alert wrapper: a title string resource and up to three buttons, any of which
     * may be null.
     */
    public interface DialogContainer {

        @StringRes int getTitle();
        DialogContainerButton getPositiveButton();
        DialogContainerButton getNegativeButton();
        DialogContainerButton getNeutralButton();

    }

    /**
     * Pairs a string resource id for the label with the click listener that is passed straight to
     * the AlertDialog builder.
     */
    public static class DialogContainerButton {

        @StringRes
        private int text;
        private DialogInterface.OnClickListener clickListener;

        public DialogContainerButton(int text, DialogInterface.OnClickListener clickListener) {
            this.text = text;
            this.clickListener = clickListener;
        }

        public int getText() {
            return this.text;
        }
        public DialogInterface.OnClickListener getClickListener() {
            return this.clickListener;
        }
    }
}
