/*
 * Holds the three required child views of the fragment_wishlist layout under a RelativeLayout
 * root: a RecyclerView, a SwipeRefreshLayout and a status TextView. Inflating always goes through
 * bind, which looks up each view in turn and throws on the first one it cannot find. Callers get
 * either a complete binding or an exception naming the missing id.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentWishlistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewWishlist;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView wishlistStatusTextview;

  private FragmentWishlistBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewWishlist, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView wishlistStatusTextview) {
    this.rootView = rootView;
    this.recyclerviewWishlist = recyclerviewWishlist;
    this.swipeContainer = swipeContainer;
    this.wishlistStatusTextview = wishlistStatusTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWishlistBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no container; the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWishlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Manual attaching keeps the inflated root as the
    // value passed to bind.
    View root = inflater.inflate(R.layout.fragment_wishlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWishlistBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // The lookup order is recyclerview_wishlist, swipe_container, wishlist_status_textview. For
    // example, when only the status text is missing, the first two lookups succeed and the message
    // names wishlist_status_textview.
    missingId: {
      id = R.id.recyclerview_wishlist;
      RecyclerView recyclerviewWishlist = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewWishlist == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.wishlist_status_textview;
      TextView wishlistStatusTextview = ViewBindings.findChildViewById(rootView, id);
      if (wishlistStatusTextview == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a RelativeLayout fails here after all
      // three views were found.
      return new FragmentWishlistBinding((RelativeLayout) rootView, recyclerviewWishlist,
          swipeContainer, wishlistStatusTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
