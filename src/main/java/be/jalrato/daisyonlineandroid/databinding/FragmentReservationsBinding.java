/*
 * Holds typed references to the reservations screen: a RecyclerView, a status TextView and a
 * SwipeRefreshLayout beneath a RelativeLayout root. inflate creates the layout and passes its root
 * to bind. bind finds the three children in order and builds the binding only if none is missing;
 * otherwise it throws with the missing view's resource name.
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

public final class FragmentReservationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewReservations;

  @NonNull
  public final TextView reservationsStatusTextview;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentReservationsBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerviewReservations,
      @NonNull TextView reservationsStatusTextview,
      @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.recyclerviewReservations = recyclerviewReservations;
    this.reservationsStatusTextview = reservationsStatusTextview;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReservationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReservationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so passing true for attachToParent with a null
    // parent fails there rather than inside the inflater.
    View root = inflater.inflate(R.layout.fragment_reservations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReservationsBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to the failed view's id, which the lines after
    // the block turn into the error message.
    missingId: {
      id = R.id.recyclerview_reservations;
      RecyclerView recyclerviewReservations = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewReservations == null) {
        break missingId;
      }

      id = R.id.reservations_status_textview;
      TextView reservationsStatusTextview = ViewBindings.findChildViewById(rootView, id);
      if (reservationsStatusTextview == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The root cast is checked only here, after every child was found, so a wrong root type
      // shows up as ClassCastException, not as a missing-view error.
      return new FragmentReservationsBinding((RelativeLayout) rootView, recyclerviewReservations,
          reservationsStatusTextview, swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
