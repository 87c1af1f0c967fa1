/*
 * Wraps the fragment_underconstruction layout, which exposes no child views, so the binding holds
 * only its RelativeLayout root. Both inflate overloads end in bind, which checks the root for null
 * and casts it.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentUnderconstructionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private FragmentUnderconstructionBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnderconstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnderconstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_underconstruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnderconstructionBinding bind(@NonNull View rootView) {
    // This is the only check bind makes. With no child lookups, a null root is the one case
    // reported by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout throws ClassCastException here.
    return new FragmentUnderconstructionBinding((RelativeLayout) rootView);
  }
}
