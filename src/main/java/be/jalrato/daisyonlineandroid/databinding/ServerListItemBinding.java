/*
 * Exposes the three children of the server_list_item layout, two images and a text view, under a
 * ConstraintLayout root. inflate builds the tree and hands it to bind, which looks up each child
 * by id and builds the instance only when all three exist. Otherwise it throws
 * NullPointerException with the name of the first missing id.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class ServerListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ImageView imageviewHaveSessionCheckmark;

  @NonNull
  public final TextView textviewServerName;

  private ServerListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewCover, @NonNull ImageView imageviewHaveSessionCheckmark,
      @NonNull TextView textviewServerName) {
    this.rootView = rootView;
    this.imageviewCover = imageviewCover;
    this.imageviewHaveSessionCheckmark = imageviewHaveSessionCheckmark;
    this.textviewServerName = textviewServerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps root as the item rather than the parent; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.server_list_item, parent, false);
    if (attachToParent) {
      // Adds the item only on request, and needs a non-null parent when the flag is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run cover image, then checkmark, then server name; if both images are missing, only
    // imageview_cover is reported.
    missingId: {
      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.imageview_have_session_checkmark;
      ImageView imageviewHaveSessionCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (imageviewHaveSessionCheckmark == null) {
        break missingId;
      }

      id = R.id.textview_server_name;
      TextView textviewServerName = ViewBindings.findChildViewById(rootView, id);
      if (textviewServerName == null) {
        break missingId;
      }

      return new ServerListItemBinding((ConstraintLayout) rootView, imageviewCover,
          imageviewHaveSessionCheckmark, textviewServerName);
    }
    // Turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
