/*
 * Holds typed references to the reader screen's views, all found beneath one RelativeLayout root.
 * A caller either calls an inflate method, which inflates the reader layout and passes the root to
 * bind, or calls bind directly on a root it already has. bind looks up each required child by id
 * and builds an instance only once all of them are found, so every public field of a returned
 * binding refers to an existing view. A missing child makes bind throw instead of returning a
 * partial binding.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.DaisyReaderWebView;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;

public final class FragmentReaderBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, which getRoot hands out so a caller can attach or return it;
   * every child field refers to a view beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Group groupAdvancedNavigationControls;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ImageButton imagebuttonNext;

  @NonNull
  public final ImageButton imagebuttonPlayPause;

  @NonNull
  public final ImageButton imagebuttonPrevious;

  @NonNull
  public final ImageButton imagebuttonTapDown;

  @NonNull
  public final ImageButton imagebuttonTapNext;

  @NonNull
  public final ImageButton imagebuttonTapPlayPause;

  @NonNull
  public final ImageButton imagebuttonTapPrevious;

  @NonNull
  public final ImageButton imagebuttonTapUp;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressbarTotaltime;

  @NonNull
  public final SilentSeekBar seekbarPlayer;

  @NonNull
  public final NavigationSpinner spinnerNavigation;

  @NonNull
  public final TextView tapZonesNavigationLevel;

  @NonNull
  public final TextView textviewElapsedtime;

  @NonNull
  public final TextView textviewTotaltime;

  @NonNull
  public final Toolbar toolbarPlayer;

  @NonNull
  public final DaisyReaderWebView webviewPlayer;

  /**
   * Private, so bind is the only way to build a binding; bind passes only views it has checked for
   * null, which backs the NonNull marks on the fields.
   */
  private FragmentReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull Group groupAdvancedNavigationControls, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull Guideline guidelineTop, @NonNull ImageButton imagebuttonNext,
      @NonNull ImageButton imagebuttonPlayPause, @NonNull ImageButton imagebuttonPrevious,
      @NonNull ImageButton imagebuttonTapDown, @NonNull ImageButton imagebuttonTapNext,
      @NonNull ImageButton imagebuttonTapPlayPause, @NonNull ImageButton imagebuttonTapPrevious,
      @NonNull ImageButton imagebuttonTapUp, @NonNull ImageView imageviewCover,
      @NonNull ProgressBar progressBar, @NonNull ProgressBar progressbarTotaltime,
      @NonNull SilentSeekBar seekbarPlayer, @NonNull NavigationSpinner spinnerNavigation,
      @NonNull TextView tapZonesNavigationLevel, @NonNull TextView textviewElapsedtime,
      @NonNull TextView textviewTotaltime, @NonNull Toolbar toolbarPlayer,
      @NonNull DaisyReaderWebView webviewPlayer) {
    this.rootView = rootView;
    this.groupAdvancedNavigationControls = groupAdvancedNavigationControls;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTop = guidelineTop;
    this.imagebuttonNext = imagebuttonNext;
    this.imagebuttonPlayPause = imagebuttonPlayPause;
    this.imagebuttonPrevious = imagebuttonPrevious;
    this.imagebuttonTapDown = imagebuttonTapDown;
    this.imagebuttonTapNext = imagebuttonTapNext;
    this.imagebuttonTapPlayPause = imagebuttonTapPlayPause;
    this.imagebuttonTapPrevious = imagebuttonTapPrevious;
    this.imagebuttonTapUp = imagebuttonTapUp;
    this.imageviewCover = imageviewCover;
    this.progressBar = progressBar;
    this.progressbarTotaltime = progressbarTotaltime;
    this.seekbarPlayer = seekbarPlayer;
    this.spinnerNavigation = spinnerNavigation;
    this.tapZonesNavigationLevel = tapZonesNavigationLevel;
    this.textviewElapsedtime = textviewElapsedtime;
    this.textviewTotaltime = textviewTotaltime;
    this.toolbarPlayer = toolbarPlayer;
    this.webviewPlayer = webviewPlayer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout given to the constructor, typed more narrowly than the View
    // the interface requires so callers need no cast.
    return rootView;
  }

  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached; the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; passing parent
    // still lets it build layout parameters for the root that suit that parent, and the attach is
    // then done by hand below.
    View root = inflater.inflate(R.layout.fragment_reader, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound after any attach, so if a child is missing bind still throws even though
    // the root may already have been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentReaderBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; each step writes it before the search so that, after a break,
    // it names the first view that was not found.
    int id;
    // Every lookup breaks out of this labeled block on null and skips the return, so control
    // reaches the throw below only when some required view is absent. Lookups run in a fixed
    // order: if both guideline_left and webview_player are missing, only guideline_left is
    // reported.
    missingId: {
      id = R.id.group_advanced_navigation_controls;
      // findChildViewById looks for the id among rootView's descendants; its generic result is
      // assigned straight to the declared widget type, so a view with this id but a different
      // class fails here with ClassCastException.
      Group groupAdvancedNavigationControls = ViewBindings.findChildViewById(rootView, id);
      if (groupAdvancedNavigationControls == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.imagebutton_next;
      ImageButton imagebuttonNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNext == null) {
        break missingId;
      }

      id = R.id.imagebutton_play_pause;
      ImageButton imagebuttonPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonPlayPause == null) {
        break missingId;
      }

      id = R.id.imagebutton_previous;
      ImageButton imagebuttonPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonPrevious == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_down;
      ImageButton imagebuttonTapDown = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapDown == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_next;
      ImageButton imagebuttonTapNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapNext == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_play_pause;
      ImageButton imagebuttonTapPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapPlayPause == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_previous;
      ImageButton imagebuttonTapPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapPrevious == null) {
        break missingId;
      }

      id = R.id.imagebutton_tap_up;
      ImageButton imagebuttonTapUp = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonTapUp == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressbar_totaltime;
      ProgressBar progressbarTotaltime = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTotaltime == null) {
        break missingId;
      }

      id = R.id.seekbar_player;
      SilentSeekBar seekbarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarPlayer == null) {
        break missingId;
      }

      id = R.id.spinner_navigation;
      NavigationSpinner spinnerNavigation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerNavigation == null) {
        break missingId;
      }

      id = R.id.tap_zones_navigation_level;
      TextView tapZonesNavigationLevel = ViewBindings.findChildViewById(rootView, id);
      if (tapZonesNavigationLevel == null) {
        break missingId;
      }

      id = R.id.textview_elapsedtime;
      TextView textviewElapsedtime = ViewBindings.findChildViewById(rootView, id);
      if (textviewElapsedtime == null) {
        break missingId;
      }

      id = R.id.textview_totaltime;
      TextView textviewTotaltime = ViewBindings.findChildViewById(rootView, id);
      if (textviewTotaltime == null) {
        break missingId;
      }

      id = R.id.toolbar_player;
      Toolbar toolbarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPlayer == null) {
        break missingId;
      }

      id = R.id.webview_player;
      DaisyReaderWebView webviewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (webviewPlayer == null) {
        break missingId;
      }

      // The cast succeeds only if the root is a RelativeLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new FragmentReaderBinding((RelativeLayout) rootView, groupAdvancedNavigationControls,
          guidelineBottom, guidelineLeft, guidelineRight, guidelineTop, imagebuttonNext,
          imagebuttonPlayPause, imagebuttonPrevious, imagebuttonTapDown, imagebuttonTapNext,
          imagebuttonTapPlayPause, imagebuttonTapPrevious, imagebuttonTapUp, imageviewCover,
          progressBar, progressbarTotaltime, seekbarPlayer, spinnerNavigation, tapZonesNavigationLevel,
          textviewElapsedtime, textviewTotaltime, toolbarPlayer, webviewPlayer);
    }
    // Turns the numeric id into its full resource name (package, type and entry), so the message
    // says which view was missing instead of printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException matches the NonNull contract: a binding is never built with a null
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
