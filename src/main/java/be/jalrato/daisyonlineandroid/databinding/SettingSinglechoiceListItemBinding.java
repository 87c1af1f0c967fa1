/*
 * Binds the setting_singlechoice_list_item layout: a RelativeLayout holding an icon, a subtitle
 * and a title. inflate builds the tree and bind looks up all three children before the private
 * constructor stores them, so every field of a returned instance is set. A missing child stops
 * bind with a NullPointerException naming the first id not found. getRoot returns the
 * RelativeLayout for use as the row view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class SettingSinglechoiceListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageviewSettingIcon;

  @NonNull
  public final TextView textviewSettingSubtitle;

  @NonNull
  public final TextView textviewSettingTitle;

  /**
   * Only bind calls this, after confirming the icon, subtitle and title all exist.
   */
  private SettingSinglechoiceListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageviewSettingIcon, @NonNull TextView textviewSettingSubtitle,
      @NonNull TextView textviewSettingTitle) {
    this.rootView = rootView;
    this.imageviewSettingIcon = imageviewSettingIcon;
    this.textviewSettingSubtitle = textviewSettingSubtitle;
    this.textviewSettingTitle = textviewSettingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingSinglechoiceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSinglechoiceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the row itself rather than the parent it might join.
    View root = inflater.inflate(R.layout.setting_singlechoice_list_item, parent, false);
    if (attachToParent) {
      // Attaches only when asked; a true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSinglechoiceListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order is icon, then subtitle, then title; e.g. a layout lacking both text views reports
    // textview_setting_subtitle, the first one checked.
    missingId: {
      id = R.id.imageview_setting_icon;
      ImageView imageviewSettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSettingIcon == null) {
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

      return new SettingSinglechoiceListItemBinding((RelativeLayout) rootView, imageviewSettingIcon,
          textviewSettingSubtitle, textviewSettingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps callers from ever receiving a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
