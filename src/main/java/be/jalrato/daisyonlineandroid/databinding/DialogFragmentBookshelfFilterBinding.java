/*
 * Binds the bookshelf filter dialog layout: a FrameLayout holding a filter RadioGroup and a sort
 * RadioGroup, each with a title text view. inflate creates the tree and passes it to bind. bind
 * finds the four children by id and constructs the binding only when all are present, throwing
 * otherwise with the name of the first missing one.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class DialogFragmentBookshelfFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Both groups are exposed as RadioGroup, so callers read the checked option through the group's
   * checked id.
   */
  @NonNull
  public final RadioGroup filterGroup;

  @NonNull
  public final AppCompatTextView settingsSortTitle;

  @NonNull
  public final RadioGroup sortGroup;

  @NonNull
  public final AppCompatTextView titleFilterDialog;

  private DialogFragmentBookshelfFilterBinding(@NonNull FrameLayout rootView,
      @NonNull RadioGroup filterGroup, @NonNull AppCompatTextView settingsSortTitle,
      @NonNull RadioGroup sortGroup, @NonNull AppCompatTextView titleFilterDialog) {
    this.rootView = rootView;
    this.filterGroup = filterGroup;
    this.settingsSortTitle = settingsSortTitle;
    this.sortGroup = sortGroup;
    this.titleFilterDialog = titleFilterDialog;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentBookshelfFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentBookshelfFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the FrameLayout root; a true attachToParent then needs a
    // non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dialog_fragment_bookshelf_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentBookshelfFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run as filter_group, settings_sort_title, sort_group, then title_filter_dialog. If,
    // say, both sort_group and title_filter_dialog are absent, id still holds sort_group at the
    // break, so the message names that one.
    missingId: {
      id = R.id.filter_group;
      RadioGroup filterGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterGroup == null) {
        break missingId;
      }

      id = R.id.settings_sort_title;
      AppCompatTextView settingsSortTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsSortTitle == null) {
        break missingId;
      }

      id = R.id.sort_group;
      RadioGroup sortGroup = ViewBindings.findChildViewById(rootView, id);
      if (sortGroup == null) {
        break missingId;
      }

      id = R.id.title_filter_dialog;
      AppCompatTextView titleFilterDialog = ViewBindings.findChildViewById(rootView, id);
      if (titleFilterDialog == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException before any binding
      // exists.
      return new DialogFragmentBookshelfFilterBinding((FrameLayout) rootView, filterGroup,
          settingsSortTitle, sortGroup, titleFilterDialog);
    }
    // Only a break reaches here. getResourceName converts the stored numeric id into its resource
    // name so the message points at the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
