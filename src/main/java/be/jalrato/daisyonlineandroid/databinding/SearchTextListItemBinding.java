/*
 * Binds the search_text_list_item layout, a card holding one TextView, through inflate, then bind,
 * then the private constructor. bind throws NullPointerException naming the id if that text view
 * is absent.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.card.MaterialCardView;

public final class SearchTextListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textviewSearchItemText;

  private SearchTextListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView textviewSearchItemText) {
    this.rootView = rootView;
    this.textviewSearchItemText = textviewSearchItemText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTextListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchTextListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attaching happens below so root stays the card.
    View root = inflater.inflate(R.layout.search_text_list_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTextListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With a single lookup, breaking out always reports textview_search_item_text.
    missingId: {
      id = R.id.textview_search_item_text;
      TextView textviewSearchItemText = ViewBindings.findChildViewById(rootView, id);
      if (textviewSearchItemText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView.
      return new SearchTextListItemBinding((MaterialCardView) rootView, textviewSearchItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
