/*
 * Binds the nav_header_bookshelf layout, a ConstraintLayout root, to its ImageView, ToggleButton
 * and TextView children. inflate builds the view tree and delegates to bind, which resolves the
 * three ids in order and builds the binding only when all are present. The fields are final and
 * are set once by the private constructor.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class NavHeaderBookshelfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewServerLogo;

  /**
   * Declared as ToggleButton, so the view with id server_action_button must be a ToggleButton or a
   * subclass. The generic result of findChildViewById is cast at the assignment in bind, which
   * throws ClassCastException otherwise.
   */
  @NonNull
  public final ToggleButton serverActionButton;

  @NonNull
  public final TextView textviewServerName;

  private NavHeaderBookshelfBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewServerLogo, @NonNull ToggleButton serverActionButton,
      @NonNull TextView textviewServerName) {
    this.rootView = rootView;
    this.imageviewServerLogo = imageviewServerLogo;
    this.serverActionButton = serverActionButton;
    this.textviewServerName = textviewServerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is returned detached and its parent-dependent layout
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false gives the root layout params for that parent
    // but returns the root itself, which bind needs; adding it to parent is done separately below.
    View root = inflater.inflate(R.layout.nav_header_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of checks decides the error: with both imageview_server_logo and
   * textview_server_name missing, only imageview_server_logo is reported.
   */
  @NonNull
  public static NavHeaderBookshelfBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.imageview_server_logo;
      ImageView imageviewServerLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageviewServerLogo == null) {
        break missingId;
      }

      id = R.id.server_action_button;
      ToggleButton serverActionButton = ViewBindings.findChildViewById(rootView, id);
      if (serverActionButton == null) {
        break missingId;
      }

      id = R.id.textview_server_name;
      TextView textviewServerName = ViewBindings.findChildViewById(rootView, id);
      if (textviewServerName == null) {
        break missingId;
      }

      return new NavHeaderBookshelfBinding((ConstraintLayout) rootView, imageviewServerLogo,
          serverActionButton, textviewServerName);
    }
    // getResourceName itself throws Resources.NotFoundException if id has no entry in rootView's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
