/*
 * Holds typed references to the search screen's views under a ConstraintLayout root: an app bar
 * hint, a list, a swipe-refresh container and two text views. inflate produces the layout and
 * hands its root to bind. bind looks up each child by id and returns a binding only once all are
 * present; otherwise it throws with the missing view's name. The root is exposed twice, through
 * getRoot and as constraintLayoutContainer.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.appbar.AppBarLayout;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutHint;

  /**
   * Same object as rootView, not a separate child; bind fills it by casting the root instead of by
   * a lookup.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutContainer;

  @NonNull
  public final RecyclerView recyclerviewBookshelf;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textviewNoContent;

  @NonNull
  public final TextView textviewSearchResultAmount;

  private FragmentSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutHint,
      @NonNull ConstraintLayout constraintLayoutContainer,
      @NonNull RecyclerView recyclerviewBookshelf, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView textviewNoContent, @NonNull TextView textviewSearchResultAmount) {
    this.rootView = rootView;
    this.appBarLayoutHint = appBarLayoutHint;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.recyclerviewBookshelf = recyclerviewBookshelf;
    this.swipeContainer = swipeContainer;
    this.textviewNoContent = textviewNoContent;
    this.textviewSearchResultAmount = textviewSearchResultAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build suitable layout parameters; attaching
    // happens through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks here with id left at the missing view's id, so the first absent
    // view in this order is the one reported.
    missingId: {
      id = R.id.appBarLayout_hint;
      AppBarLayout appBarLayoutHint = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutHint == null) {
        break missingId;
      }

      // The container is the root itself, so no id lookup is needed and this step never breaks
      // out; a root that is not a ConstraintLayout fails here with ClassCastException before the
      // remaining children are checked.
      ConstraintLayout constraintLayoutContainer = (ConstraintLayout) rootView;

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

      id = R.id.textview_search_result_amount;
      TextView textviewSearchResultAmount = ViewBindings.findChildViewById(rootView, id);
      if (textviewSearchResultAmount == null) {
        break missingId;
      }

      return new FragmentSearchBinding((ConstraintLayout) rootView, appBarLayoutHint,
          constraintLayoutContainer, recyclerviewBookshelf, swipeContainer, textviewNoContent,
          textviewSearchResultAmount);
    }
    // Resolves the integer id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
