/*
 * Binds R.layout.fragment_heading, a FrameLayout root holding one RecyclerView, into a single
 * object. inflate creates the tree and passes its root to bind. bind finds the RecyclerView by id
 * and throws with the id's resource name if it is missing, so a returned binding always has the
 * field set.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentHeadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewHeadings;

  /**
   * Private; bind calls it only once the RecyclerView lookup succeeded.
   */
  private FragmentHeadingBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerviewHeadings) {
    this.rootView = rootView;
    this.recyclerviewHeadings = recyclerviewHeadings;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's own root instead of parent.
    // parent.addView below then attaches it, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_heading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHeadingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which the error message then names.
    int id;
    missingId: {
      id = R.id.recyclerview_headings;
      RecyclerView recyclerviewHeadings = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewHeadings == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout.
      return new FragmentHeadingBinding((FrameLayout) rootView, recyclerviewHeadings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
