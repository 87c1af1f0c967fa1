/*
 * Binds R.layout.fragment_detail, a ScrollView holding twenty-one views with ids, into one object
 * whose public fields reach those views directly. Callers either call inflate, which builds the
 * view tree and then passes its root to bind, or call bind on a tree they already have. bind looks
 * up each id in a fixed order and stops at the first one it cannot find, throwing with that id's
 * resource name. A binding is therefore returned with every field set, or none is made. The object
 * holds only these references and keeps no other state.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentDetailBinding implements ViewBinding {
  /**
   * The layout's root is kept private and handed out only through getRoot; bind sets it by casting
   * the view it was given to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as plain View, so any view class carrying the R.id.Header id satisfies bind.
   */
  @NonNull
  public final View Header;

  @NonNull
  public final RelativeLayout actionContainer;

  @NonNull
  public final MaterialButton buttonAction1;

  @NonNull
  public final MaterialButton buttonAction2;

  @NonNull
  public final FloatingActionButton fabPlay;

  /**
   * Typed as AppCompatImageView rather than ImageView, so the view under R.id.imageview_bookcover
   * must be of that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView imageviewBookcover;

  @NonNull
  public final ImageView imageviewPlayPause;

  @NonNull
  public final ImageView imgBooktype;

  @NonNull
  public final ImageView imgBooktypeAudio;

  @NonNull
  public final ImageView imgLanguage;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ProgressBar progressBarActions;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView textviewAuthors;

  @NonNull
  public final TextView textviewBookType;

  @NonNull
  public final TextView textviewInformationTitle;

  @NonNull
  public final TextView textviewLanguage;

  @NonNull
  public final TextView textviewSummary;

  @NonNull
  public final TextView textviewSummaryTitle;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Only bind calls this, after every lookup returned non-null, so each final field is set once
   * here and never reassigned.
   */
  private FragmentDetailBinding(@NonNull ScrollView rootView, @NonNull View Header,
      @NonNull RelativeLayout actionContainer, @NonNull MaterialButton buttonAction1,
      @NonNull MaterialButton buttonAction2, @NonNull FloatingActionButton fabPlay,
      @NonNull AppCompatImageView imageviewBookcover, @NonNull ImageView imageviewPlayPause,
      @NonNull ImageView imgBooktype, @NonNull ImageView imgBooktypeAudio,
      @NonNull ImageView imgLanguage, @NonNull LinearLayout infoContainer,
      @NonNull LinearLayout linearLayout2, @NonNull ProgressBar progressBarActions,
      @NonNull RatingBar ratingBar, @NonNull TextView textviewAuthors,
      @NonNull TextView textviewBookType, @NonNull TextView textviewInformationTitle,
      @NonNull TextView textviewLanguage, @NonNull TextView textviewSummary,
      @NonNull TextView textviewSummaryTitle, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.Header = Header;
    this.actionContainer = actionContainer;
    this.buttonAction1 = buttonAction1;
    this.buttonAction2 = buttonAction2;
    this.fabPlay = fabPlay;
    this.imageviewBookcover = imageviewBookcover;
    this.imageviewPlayPause = imageviewPlayPause;
    this.imgBooktype = imgBooktype;
    this.imgBooktypeAudio = imgBooktypeAudio;
    this.imgLanguage = imgLanguage;
    this.infoContainer = infoContainer;
    this.linearLayout2 = linearLayout2;
    this.progressBarActions = progressBarActions;
    this.ratingBar = ratingBar;
    this.textviewAuthors = textviewAuthors;
    this.textviewBookType = textviewBookType;
    this.textviewInformationTitle = textviewInformationTitle;
    this.textviewLanguage = textviewLanguage;
    this.textviewSummary = textviewSummary;
    this.textviewSummaryTitle = textviewSummaryTitle;
    this.textviewTitle = textviewTitle;
  }

  /**
   * Returns the view passed to bind, or the root that inflate created, already narrowed to
   * ScrollView by the cast in bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * parameters from a parent and stays detached.
   */
  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if given, only supplies layout parameters to inflation, and attaching happens as a
   * separate step. When attachToParent is true, parent must be non-null, because parent.addView
   * would throw NullPointerException.
   */
  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here, so the inflater returns the layout's own root. With true it
    // would return parent, which bind would then try to cast to ScrollView.
    View root = inflater.inflate(R.layout.fragment_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any attaching is already done, but bind searches only below root, so the parent's other
    // children are never matched.
    return bind(root);
  }

  /**
   * rootView must be this layout's ScrollView root, since the final cast fails otherwise. Every
   * one of the twenty-one ids must resolve under it to a compatible view class, or the call throws
   * instead of returning a partial binding.
   */
  @NonNull
  public static FragmentDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which the error message then names.
    int id;
    // The block can only be left normally by its return, so the lines after it run only after a
    // break.
    missingId: {
      // Ids are checked in this order, so when several views are missing the error names the
      // earliest. For example, if only fab_play and textview_title are absent, the message names
      // fab_play, since the search stops there.
      id = R.id.Header;
      View Header = ViewBindings.findChildViewById(rootView, id);
      if (Header == null) {
        break missingId;
      }

      id = R.id.action_container;
      RelativeLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.button_action1;
      MaterialButton buttonAction1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction1 == null) {
        break missingId;
      }

      id = R.id.button_action2;
      MaterialButton buttonAction2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAction2 == null) {
        break missingId;
      }

      id = R.id.fab_play;
      FloatingActionButton fabPlay = ViewBindings.findChildViewById(rootView, id);
      if (fabPlay == null) {
        break missingId;
      }

      id = R.id.imageview_bookcover;
      AppCompatImageView imageviewBookcover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBookcover == null) {
        break missingId;
      }

      id = R.id.imageview_play_pause;
      ImageView imageviewPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imageviewPlayPause == null) {
        break missingId;
      }

      id = R.id.img_booktype;
      ImageView imgBooktype = ViewBindings.findChildViewById(rootView, id);
      if (imgBooktype == null) {
        break missingId;
      }

      id = R.id.img_booktype_audio;
      ImageView imgBooktypeAudio = ViewBindings.findChildViewById(rootView, id);
      if (imgBooktypeAudio == null) {
        break missingId;
      }

      id = R.id.img_language;
      ImageView imgLanguage = ViewBindings.findChildViewById(rootView, id);
      if (imgLanguage == null) {
        break missingId;
      }

      id = R.id.info_container;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.progressBar_actions;
      ProgressBar progressBarActions = ViewBindings.findChildViewById(rootView, id);
      if (progressBarActions == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.textview_authors;
      TextView textviewAuthors = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthors == null) {
        break missingId;
      }

      id = R.id.textview_book_type;
      TextView textviewBookType = ViewBindings.findChildViewById(rootView, id);
      if (textviewBookType == null) {
        break missingId;
      }

      id = R.id.textview_information_title;
      TextView textviewInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewInformationTitle == null) {
        break missingId;
      }

      id = R.id.textview_language;
      TextView textviewLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textviewLanguage == null) {
        break missingId;
      }

      id = R.id.textview_summary;
      TextView textviewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textviewSummary == null) {
        break missingId;
      }

      id = R.id.textview_summary_title;
      TextView textviewSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSummaryTitle == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new FragmentDetailBinding((ScrollView) rootView, Header, actionContainer,
          buttonAction1, buttonAction2, fabPlay, imageviewBookcover, imageviewPlayPause, imgBooktype,
          imgBooktypeAudio, imgLanguage, infoContainer, linearLayout2, progressBarActions,
          ratingBar, textviewAuthors, textviewBookType, textviewInformationTitle, textviewLanguage,
          textviewSummary, textviewSummaryTitle, textviewTitle);
    }
    // id still holds the value assigned just before the failing lookup, and getResourceName turns
    // it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException whose message ends with that resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
