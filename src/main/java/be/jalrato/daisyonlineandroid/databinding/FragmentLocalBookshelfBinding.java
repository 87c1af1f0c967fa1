/*
 * Binds R.layout.fragment_local_bookshelf, a FrameLayout root with five views that have ids: two
 * floating action buttons, a RecyclerView, a SwipeRefreshLayout and a TextView. inflate creates
 * the tree and passes its root to bind, and bind also accepts a tree inflated elsewhere. bind
 * looks up the five ids in a fixed order and throws at the first absent one, naming its resource.
 * A returned binding therefore always has every field set.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentLocalBookshelfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton buttonAddDirectories;

  @NonNull
  public final FloatingActionButton buttonAddFiles;

  @NonNull
  public final RecyclerView recyclerviewBookshelf;

  /**
   * Found independently of recyclerviewBookshelf; bind checks only that each id exists under the
   * root, not how the views nest.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textviewNoContent;

  /**
   * Only bind calls this, after all five lookups returned non-null.
   */
  private FragmentLocalBookshelfBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton buttonAddDirectories,
      @NonNull FloatingActionButton buttonAddFiles, @NonNull RecyclerView recyclerviewBookshelf,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView textviewNoContent) {
    this.rootView = rootView;
    this.buttonAddDirectories = buttonAddDirectories;
    this.buttonAddFiles = buttonAddFiles;
    this.recyclerviewBookshelf = recyclerviewBookshelf;
    this.swipeContainer = swipeContainer;
    this.textviewNoContent = textviewNoContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root, which bind casts to
    // FrameLayout. Attaching, when asked, happens on the next line and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_local_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalBookshelfBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which the error message then names.
    int id;
    missingId: {
      // Ids are checked in this order, so when several views are missing the error names the
      // earliest. If only button_add_files and textview_no_content are absent, it names
      // button_add_files.
      id = R.id.button_add_directories;
      FloatingActionButton buttonAddDirectories = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddDirectories == null) {
        break missingId;
      }

      id = R.id.button_add_files;
      FloatingActionButton buttonAddFiles = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddFiles == null) {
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

      // The cast requires rootView to be a FrameLayout and throws ClassCastException otherwise.
      return new FragmentLocalBookshelfBinding((FrameLayout) rootView, buttonAddDirectories,
          buttonAddFiles, recyclerviewBookshelf, swipeContainer, textviewNoContent);
    }
    // id holds the last id tried, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
