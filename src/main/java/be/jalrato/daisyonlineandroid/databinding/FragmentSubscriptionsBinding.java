/*
 * Gathers the twelve required child views of the fragment_subscriptions layout into final fields
 * and keeps the RelativeLayout root behind getRoot. Both inflate overloads feed the inflated root
 * into bind. bind can also be used on a root inflated elsewhere. It searches each child id in a
 * fixed order and throws on the first absent one, so a returned binding holds no null fields.
 * Besides plain widgets, the set includes the app's LabeledProgressBar, a RecyclerView inside a
 * SwipeRefreshLayout and a MaterialCardView, so the layout must use exactly these types under
 * these ids.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;

import com.google.android.material.card.MaterialCardView;

public final class FragmentSubscriptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView newError;

  /**
   * Declared as the app's LabeledProgressBar type. The generic lookup in bind is cast to that
   * class on assignment, so a plain ProgressBar under this id would throw ClassCastException.
   */
  @NonNull
  public final LabeledProgressBar originalReadProgressbar;

  @NonNull
  public final ProgressBar originalReadProgressbarSpinner;

  @NonNull
  public final TextView originalUnread;

  @NonNull
  public final ProgressBar readProgressbarSpinner;

  @NonNull
  public final RecyclerView recyclerviewBookshelf;

  /**
   * The id name swipe_container also appears in the wishlist layout. Because the lookup searches
   * only beneath the root passed to bind, each binding gets the instance from its own inflated
   * tree.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textviewNoContent;

  @NonNull
  public final TextView unread;

  @NonNull
  public final MaterialCardView unreadInfo;

  @NonNull
  public final RelativeLayout unreadInfoNew;

  @NonNull
  public final LinearLayout unreadInfoOriginal;

  private FragmentSubscriptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView newError, @NonNull LabeledProgressBar originalReadProgressbar,
      @NonNull ProgressBar originalReadProgressbarSpinner, @NonNull TextView originalUnread,
      @NonNull ProgressBar readProgressbarSpinner, @NonNull RecyclerView recyclerviewBookshelf,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView textviewNoContent,
      @NonNull TextView unread, @NonNull MaterialCardView unreadInfo,
      @NonNull RelativeLayout unreadInfoNew, @NonNull LinearLayout unreadInfoOriginal) {
    this.rootView = rootView;
    this.newError = newError;
    this.originalReadProgressbar = originalReadProgressbar;
    this.originalReadProgressbarSpinner = originalReadProgressbarSpinner;
    this.originalUnread = originalUnread;
    this.readProgressbarSpinner = readProgressbarSpinner;
    this.recyclerviewBookshelf = recyclerviewBookshelf;
    this.swipeContainer = swipeContainer;
    this.textviewNoContent = textviewNoContent;
    this.unread = unread;
    this.unreadInfo = unreadInfo;
    this.unreadInfoNew = unreadInfoNew;
    this.unreadInfoOriginal = unreadInfoOriginal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent is used for layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating so the return value stays the inflated root;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Twelve lookups follow, each setting id before it searches. Example: if unread_info is
    // missing, the nine earlier views are found and the break fires there. In that case
    // unread_info_new and unread_info_original are never looked up, and the message names
    // unread_info.
    missingId: {
      id = R.id.new_error;
      ImageView newError = ViewBindings.findChildViewById(rootView, id);
      if (newError == null) {
        break missingId;
      }

      id = R.id.original_read_progressbar;
      LabeledProgressBar originalReadProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (originalReadProgressbar == null) {
        break missingId;
      }

      id = R.id.original_read_progressbar_spinner;
      ProgressBar originalReadProgressbarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (originalReadProgressbarSpinner == null) {
        break missingId;
      }

      id = R.id.original_unread;
      TextView originalUnread = ViewBindings.findChildViewById(rootView, id);
      if (originalUnread == null) {
        break missingId;
      }

      id = R.id.read_progressbar_spinner;
      ProgressBar readProgressbarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (readProgressbarSpinner == null) {
        break missingId;
      }

      id = R.id.recyclerview_bookshelf;
      RecyclerView recyclerviewBookshelf = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewBookshelf == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textview_no_content;
      TextView textviewNoContent = ViewBindings.findChildViewById(rootView, id);
      if (textviewNoContent == null) {
        break missingId;
      }

      id = R.id.unread;
      TextView unread = ViewBindings.findChildViewById(rootView, id);
      if (unread == null) {
        break missingId;
      }

      id = R.id.unread_info;
      MaterialCardView unreadInfo = ViewBindings.findChildViewById(rootView, id);
      if (unreadInfo == null) {
        break missingId;
      }

      id = R.id.unread_info_new;
      RelativeLayout unreadInfoNew = ViewBindings.findChildViewById(rootView, id);
      if (unreadInfoNew == null) {
        break missingId;
      }

      id = R.id.unread_info_original;
      LinearLayout unreadInfoOriginal = ViewBindings.findChildViewById(rootView, id);
      if (unreadInfoOriginal == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every child was found. A root of another
      // type therefore throws ClassCastException here rather than the missing-view exception.
      return new FragmentSubscriptionsBinding((RelativeLayout) rootView, newError,
          originalReadProgressbar, originalReadProgressbarSpinner, originalUnread,
          readProgressbarSpinner, recyclerviewBookshelf, swipeContainer, textviewNoContent, unread,
          unreadInfo, unreadInfoNew, unreadInfoOriginal);
    }
    // Reached only through a break, so id is the first failing lookup. The message carries its
    // full resource name, such as one ending in id/new_error when the very first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
