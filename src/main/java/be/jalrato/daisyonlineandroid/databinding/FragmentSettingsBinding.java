/*
 * Binds the fragment_settings layout: it inflates or takes a root view, looks up four required
 * children by id, and keeps them in final fields so callers reach them without their own
 * findViewById calls. Both inflate overloads end in bind, which either returns a fully filled
 * binding or throws. A returned binding therefore never holds a null view. The root must be a
 * RelativeLayout, because bind casts it.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout batteryOptimizationWarningContainer;

  @NonNull
  public final RecyclerView recyclerviewSettings;

  @NonNull
  public final TextView textviewSettingSubtitle;

  @NonNull
  public final TextView textviewSettingTitle;

  private FragmentSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout batteryOptimizationWarningContainer,
      @NonNull RecyclerView recyclerviewSettings, @NonNull TextView textviewSettingSubtitle,
      @NonNull TextView textviewSettingTitle) {
    this.rootView = rootView;
    this.batteryOptimizationWarningContainer = batteryOptimizationWarningContainer;
    this.recyclerviewSettings = recyclerviewSettings;
    this.textviewSettingSubtitle = textviewSettingSubtitle;
    this.textviewSettingTitle = textviewSettingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can build layout params for it
    // and still return the inflated root; letting the inflater attach would make it return the
    // parent instead. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.battery_optimization_warning_container;
      RelativeLayout batteryOptimizationWarningContainer = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimizationWarningContainer == null) {
        break missingId;
      }

      id = R.id.recyclerview_settings;
      RecyclerView recyclerviewSettings = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewSettings == null) {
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

      return new FragmentSettingsBinding((RelativeLayout) rootView,
          batteryOptimizationWarningContainer, recyclerviewSettings, textviewSettingSubtitle,
          textviewSettingTitle);
    }
    // Example: if recyclerview_settings is absent, id still holds R.id.recyclerview_settings, and
    // getResourceName yields a package:type/entry name ending in id/recyclerview_settings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
