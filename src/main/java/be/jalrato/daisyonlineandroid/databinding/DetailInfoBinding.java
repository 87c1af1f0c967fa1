/*
 * Binds the detail_info layout, a LinearLayout root holding a ConstraintLayout body with key and
 * value text views. inflate creates the tree and bind resolves the three children by id, throwing
 * on the first one it cannot find.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class DetailInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout detailInfoBody;

  @NonNull
  public final TextView key;

  @NonNull
  public final TextView value;

  /**
   * Private, so bind is the only path in, and it passes only non-null views.
   */
  private DetailInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout detailInfoBody, @NonNull TextView key, @NonNull TextView value) {
    this.rootView = rootView;
    this.detailInfoBody = detailInfoBody;
    this.key = key;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned root is this row itself and not the parent it may
    // be added to.
    View root = inflater.inflate(R.layout.detail_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order here is detail_info_body, key, then value; when several are absent, the first in
    // that order is the one reported.
    missingId: {
      id = R.id.detail_info_body;
      ConstraintLayout detailInfoBody = ViewBindings.findChildViewById(rootView, id);
      if (detailInfoBody == null) {
        break missingId;
      }

      id = R.id.key;
      TextView key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a LinearLayout.
      return new DetailInfoBinding((LinearLayout) rootView, detailInfoBody, key, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
