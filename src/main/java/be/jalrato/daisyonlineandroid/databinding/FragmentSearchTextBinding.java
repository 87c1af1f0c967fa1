/*
 * Binds the search-text layout, a FrameLayout root holding one RecyclerView. inflate creates the
 * layout and passes its root to bind, which either returns a binding holding both views or throws,
 * naming the missing list.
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

public final class FragmentSearchTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerviewSearchText;

  private FragmentSearchTextBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerviewSearchText) {
    this.rootView = rootView;
    this.recyclerviewSearchText = recyclerviewSearchText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done through addView, so passing true for attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_search_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchTextBinding bind(@NonNull View rootView) {
    // With only one required view there is no labeled block; the null check throws directly, using
    // the same message format as the other bindings.
    int id = R.id.recyclerview_search_text;
    RecyclerView recyclerviewSearchText = ViewBindings.findChildViewById(rootView, id);
    if (recyclerviewSearchText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The FrameLayout cast is checked after the list was found, so a wrong root type throws
    // ClassCastException rather than the missing-view error.
    return new FragmentSearchTextBinding((FrameLayout) rootView, recyclerviewSearchText);
  }
}
