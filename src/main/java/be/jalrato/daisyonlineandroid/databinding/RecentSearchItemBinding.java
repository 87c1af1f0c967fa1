/*
 * Binds the recent_search_item layout, a LinearLayout root with an icon ImageView and a TextView,
 * to typed fields. Both inflate overloads inflate the layout without attaching and then call bind.
 * bind checks recent_search_icon before recent_search_text and builds the binding only when both
 * exist.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class RecentSearchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView recentSearchIcon;

  @NonNull
  public final TextView recentSearchText;

  private RecentSearchItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView recentSearchIcon, @NonNull TextView recentSearchText) {
    this.rootView = rootView;
    this.recentSearchIcon = recentSearchIcon;
    this.recentSearchText = recentSearchText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is unattached and the caller decides
    // where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recent_search_item, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentSearchItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.recent_search_icon;
      ImageView recentSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchIcon == null) {
        break missingId;
      }

      id = R.id.recent_search_text;
      TextView recentSearchText = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchText == null) {
        break missingId;
      }

      return new RecentSearchItemBinding((LinearLayout) rootView, recentSearchIcon,
          recentSearchText);
    }
    // A layout that lacks only the text view produces a message ending in the name of the form
    // package:id/recent_search_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
