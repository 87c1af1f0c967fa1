/*
 * Binds R.layout.fragment_eula, a FrameLayout root holding one WebView, so callers reach the
 * WebView through a field instead of a lookup. inflate builds the tree and passes its root to
 * bind. bind can also be used on an existing tree, and it throws if the WebView is absent.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class FragmentEulaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView webviewEula;

  /**
   * Only bind calls this, after the WebView lookup returned non-null.
   */
  private FragmentEulaBinding(@NonNull FrameLayout rootView, @NonNull WebView webviewEula) {
    this.rootView = rootView;
    this.webviewEula = webviewEula;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is forced false so the inflater returns this layout's root, which bind casts to
    // FrameLayout. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_eula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEulaBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which the error message then names.
    int id;
    missingId: {
      id = R.id.webview_eula;
      WebView webviewEula = ViewBindings.findChildViewById(rootView, id);
      if (webviewEula == null) {
        break missingId;
      }

      return new FragmentEulaBinding((FrameLayout) rootView, webviewEula);
    }
    // Reached only by the break above, so id is R.id.webview_eula and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
