/*
 * Wraps an inflated setting-switch row in a holder with typed references to its icon, switch and
 * two text views. Callers get one either by inflating the row through an inflate overload or by
 * passing an already inflated row to bind. Both paths end in bind, which looks up every child once
 * and throws if any is absent, so the public fields are never null after construction.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class SettingSwitchListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageviewSettingIcon;

  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextView textviewSettingSubtitle;

  @NonNull
  public final TextView textviewSettingTitle;

  /**
   * Private so that bind is the only way to build a holder, which ensures every argument was found
   * under the same row.
   */
  private SettingSwitchListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageviewSettingIcon, @NonNull SwitchCompat switchView,
      @NonNull TextView textviewSettingSubtitle, @NonNull TextView textviewSettingTitle) {
    this.rootView = rootView;
    this.imageviewSettingIcon = imageviewSettingIcon;
    this.switchView = switchView;
    this.textviewSettingSubtitle = textviewSettingSubtitle;
    this.textviewSettingTitle = textviewSettingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingSwitchListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSwitchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the row's root gets layout parameters from it, but attach is false
    // because LayoutInflater would otherwise return the parent rather than the row, and bind needs
    // the row itself.
    View root = inflater.inflate(R.layout.setting_switch_list_item, parent, false);
    // When attachToParent is true, parent must be non-null because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSwitchListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so a break leaves id holding the first absent view.
    // For example, a row lacking only switch_view stops at the second lookup, and the two text
    // views are never searched.
    missingId: {
      id = R.id.imageview_setting_icon;
      ImageView imageviewSettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSettingIcon == null) {
        break missingId;
      }

      id = R.id.switch_view;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.textview_setting_subtitle;
      TextView textviewSettingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSettingSubtitle == null) {
        break missingId;
      }

      id = R.id.textview_setting_title;
      TextView textviewSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSettingTitle == null) {
        break missingId;
      }

      // The row's root must be a RelativeLayout, or this cast throws ClassCastException.
      return new SettingSwitchListItemBinding((RelativeLayout) rootView, imageviewSettingIcon,
          switchView, textviewSettingSubtitle, textviewSettingTitle);
    }
    // getResourceName turns the numeric id into its package-qualified resource name, so the
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
