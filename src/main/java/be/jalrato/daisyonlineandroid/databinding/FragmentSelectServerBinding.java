/*
 * Holds typed references to the server selection screen under a ConstraintLayout root: an app bar
 * hint, a guideline, a header view, an info button and the server list. inflate produces the
 * layout and passes its root to bind. bind checks each child by id in a fixed order and builds the
 * binding only when all exist; a missing one makes it throw with that view's resource name.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.appbar.AppBarLayout;

public final class FragmentSelectServerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayoutHint;

  /**
   * Refers to the root view itself, filled by a cast in bind, so it is always the same object
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutContainer;

  @NonNull
  public final Guideline guideline;

  /**
   * Typed as a plain View, so the layout may use any widget class for this id without breaking the
   * binding.
   */
  @NonNull
  public final View header;

  @NonNull
  public final ImageButton onboardingInfo;

  @NonNull
  public final RecyclerView recyclerviewServerList;

  private FragmentSelectServerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayoutHint,
      @NonNull ConstraintLayout constraintLayoutContainer, @NonNull Guideline guideline,
      @NonNull View header, @NonNull ImageButton onboardingInfo,
      @NonNull RecyclerView recyclerviewServerList) {
    this.rootView = rootView;
    this.appBarLayoutHint = appBarLayoutHint;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.guideline = guideline;
    this.header = header;
    this.onboardingInfo = onboardingInfo;
    this.recyclerviewServerList = recyclerviewServerList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs the layout parameters here; attaching is done with addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_select_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectServerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBarLayout_hint;
      AppBarLayout appBarLayoutHint = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutHint == null) {
        break missingId;
      }

      // No lookup is made for the container because it is the root; a root of another type throws
      // ClassCastException here, after the app bar check but before the remaining children.
      ConstraintLayout constraintLayoutContainer = (ConstraintLayout) rootView;

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.onboarding_info;
      ImageButton onboardingInfo = ViewBindings.findChildViewById(rootView, id);
      if (onboardingInfo == null) {
        break missingId;
      }

      id = R.id.recyclerview_serverList;
      RecyclerView recyclerviewServerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewServerList == null) {
        break missingId;
      }

      return new FragmentSelectServerBinding((ConstraintLayout) rootView, appBarLayoutHint,
          constraintLayoutContainer, guideline, header, onboardingInfo, recyclerviewServerList);
    }
    // Reached only through a break, when id holds the first missing view's id; it is turned into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
