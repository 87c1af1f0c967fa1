/*
 * Binds a heading_list_item row whose root is a ConstraintLayout. The row holds a level
 * MaterialButton, two RelativeLayout containers, six Guideline views, a dropdown ImageButton and a
 * heading TextView. bind looks up these eleven children in a fixed order and throws at the first
 * absent one. The twelfth field, viewgroupHeading, is not searched; it is the root itself. Since
 * bind works on whatever root it is given, a caller can inflate a new row or bind a row view it
 * already holds.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.button.MaterialButton;

public final class HeadingListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonLevel;

  @NonNull
  public final RelativeLayout containerImageviewDropdown;

  @NonNull
  public final RelativeLayout containerTextviewHeading;

  /**
   * guideline0 to guideline5 are each required, so a layout with fewer than six fails bind at the
   * first missing one.
   */
  @NonNull
  public final Guideline guideline0;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final ImageButton imageviewDropdown;

  @NonNull
  public final TextView textviewHeading;

  /**
   * The same object as rootView and getRoot(), so a change through either reference affects the
   * one root view.
   */
  @NonNull
  public final ConstraintLayout viewgroupHeading;

  private HeadingListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonLevel,
      @NonNull RelativeLayout containerImageviewDropdown,
      @NonNull RelativeLayout containerTextviewHeading, @NonNull Guideline guideline0,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull Guideline guideline4, @NonNull Guideline guideline5,
      @NonNull ImageButton imageviewDropdown, @NonNull TextView textviewHeading,
      @NonNull ConstraintLayout viewgroupHeading) {
    this.rootView = rootView;
    this.buttonLevel = buttonLevel;
    this.containerImageviewDropdown = containerImageviewDropdown;
    this.containerTextviewHeading = containerTextviewHeading;
    this.guideline0 = guideline0;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.imageviewDropdown = imageviewDropdown;
    this.textviewHeading = textviewHeading;
    this.viewgroupHeading = viewgroupHeading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the row gets no parent layout params and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater derive layout params while still
    // returning the row root. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.heading_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadingListItemBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Example: if the layout defines only guideline0 to guideline3, lookups succeed through
    // guideline3 and break at guideline4. guideline5, imageview_dropdown and textview_heading are
    // then never searched.
    missingId: {
      id = R.id.button_level;
      MaterialButton buttonLevel = ViewBindings.findChildViewById(rootView, id);
      if (buttonLevel == null) {
        break missingId;
      }

      id = R.id.container_imageview_dropdown;
      RelativeLayout containerImageviewDropdown = ViewBindings.findChildViewById(rootView, id);
      if (containerImageviewDropdown == null) {
        break missingId;
      }

      id = R.id.container_textview_heading;
      RelativeLayout containerTextviewHeading = ViewBindings.findChildViewById(rootView, id);
      if (containerTextviewHeading == null) {
        break missingId;
      }

      id = R.id.guideline0;
      Guideline guideline0 = ViewBindings.findChildViewById(rootView, id);
      if (guideline0 == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.imageview_dropdown;
      ImageButton imageviewDropdown = ViewBindings.findChildViewById(rootView, id);
      if (imageviewDropdown == null) {
        break missingId;
      }

      id = R.id.textview_heading;
      TextView textviewHeading = ViewBindings.findChildViewById(rootView, id);
      if (textviewHeading == null) {
        break missingId;
      }

      // Taken from the root instead of looked up, so no id check guards it. A root of any other
      // type throws ClassCastException here, after all eleven children were found.
      ConstraintLayout viewgroupHeading = (ConstraintLayout) rootView;

      // rootView is cast again for the root field, so both fields end up referring to the same
      // view.
      return new HeadingListItemBinding((ConstraintLayout) rootView, buttonLevel,
          containerImageviewDropdown, containerTextviewHeading, guideline0, guideline1, guideline2,
          guideline3, guideline4, guideline5, imageviewDropdown, textviewHeading, viewgroupHeading);
    }
    // The name reported is that of the first failing lookup; when button_level is absent, it ends
    // in id/button_level.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
