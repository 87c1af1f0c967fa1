/*
 * Wraps a layout whose root is a FrameLayout and whose one required child is a TextView with id
 * announcement_count. inflate builds R.layout.menu_item_layout and passes its root to bind. bind
 * throws NullPointerException with the resource name if that TextView is absent.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class MenuItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView announcementCount;

  /**
   * The constructor is private and is called only from bind, after the TextView lookup has
   * succeeded.
   */
  private MenuItemLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView announcementCount) {
    this.rootView = rootView;
    this.announcementCount = announcementCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so a true attachToParent with a null parent throws
    // there.
    View root = inflater.inflate(R.layout.menu_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemLayoutBinding bind(@NonNull View rootView) {
    // A lookup that finds no view leaves the block with its id set for the error message.
    int id;
    missingId: {
      id = R.id.announcement_count;
      TextView announcementCount = ViewBindings.findChildViewById(rootView, id);
      if (announcementCount == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after the TextView is found, so a missing view is reported
      // before a wrong root type raises ClassCastException.
      return new MenuItemLayoutBinding((FrameLayout) rootView, announcementCount);
    }
    // This is reached only by the break, with id still set to announcement_count, and it resolves
    // that id to its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
