/*
 * Gathers the views of R.layout.fragment_epub_reader into one object. It is built either by
 * inflate, which creates the tree and passes its root to bind, or by bind on a tree that already
 * exists. bind resolves each id in turn and gives up at the first that is absent, throwing with
 * that id's resource name, so no binding is returned with a field unset. Several fields use the
 * app's own view classes, so the view found under each of those ids must be of that class, or the
 * assignment in bind fails.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.app.ui.custom.SilentSeekBar;

import com.telnetro.readingsystem.base.TelnetroReadingSystemView;

/**
 * Holds fourteen views of R.layout.fragment_epub_reader under a ConstraintLayout root, including
 * TelnetroReadingSystemView, SilentSeekBar and NavigationSpinner. Every public field is non-null
 * once built.
 */
public final class FragmentEpubReaderBinding implements ViewBinding {
  /**
   * Private root, exposed only through getRoot; set from the view given to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TelnetroReadingSystemView telnetroReadingSystemView;

  /**
   * Group is a ConstraintLayout helper view, so it is found by id in the same way as the visible
   * controls.
   */
  @NonNull
  public final Group groupAdvancedNavigationControls;

  @NonNull
  public final ImageButton imagebuttonNext;

  @NonNull
  public final ImageButton imagebuttonNextPage;

  @NonNull
  public final ImageButton imagebuttonPlayPause;

  @NonNull
  public final ImageButton imagebuttonPrevious;

  @NonNull
  public final ImageButton imagebuttonPreviousPage;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ProgressBar progressbarTotaltime;

  /**
   * Typed as the app's SilentSeekBar, so the view under R.id.seekbar_player must be that class or
   * a subclass. A plain SeekBar there would make the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SilentSeekBar seekbarPlayer;

  @NonNull
  public final NavigationSpinner spinnerNavigation;

  @NonNull
  public final TextView textviewElapsedtime;

  @NonNull
  public final TextView textviewTotaltime;

  @NonNull
  public final Toolbar toolbarPlayer;

  /**
   * Only bind calls this, once all fourteen lookups have returned non-null; the final fields are
   * set here and never reassigned.
   */
  private FragmentEpubReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TelnetroReadingSystemView telnetroReadingSystemView,
      @NonNull Group groupAdvancedNavigationControls, @NonNull ImageButton imagebuttonNext,
      @NonNull ImageButton imagebuttonNextPage, @NonNull ImageButton imagebuttonPlayPause,
      @NonNull ImageButton imagebuttonPrevious, @NonNull ImageButton imagebuttonPreviousPage,
      @NonNull ImageView imageviewCover, @NonNull ProgressBar progressbarTotaltime,
      @NonNull SilentSeekBar seekbarPlayer, @NonNull NavigationSpinner spinnerNavigation,
      @NonNull TextView textviewElapsedtime, @NonNull TextView textviewTotaltime,
      @NonNull Toolbar toolbarPlayer) {
    this.rootView = rootView;
    this.telnetroReadingSystemView = telnetroReadingSystemView;
    this.groupAdvancedNavigationControls = groupAdvancedNavigationControls;
    this.imagebuttonNext = imagebuttonNext;
    this.imagebuttonNextPage = imagebuttonNextPage;
    this.imagebuttonPlayPause = imagebuttonPlayPause;
    this.imagebuttonPrevious = imagebuttonPrevious;
    this.imagebuttonPreviousPage = imagebuttonPreviousPage;
    this.imageviewCover = imageviewCover;
    this.progressbarTotaltime = progressbarTotaltime;
    this.seekbarPlayer = seekbarPlayer;
    this.spinnerNavigation = spinnerNavigation;
    this.textviewElapsedtime = textviewElapsedtime;
    this.textviewTotaltime = textviewTotaltime;
    this.toolbarPlayer = toolbarPlayer;
  }

  /**
   * Returns the root that bind received, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the root gets no
   * layout parameters from a parent.
   */
  @NonNull
  public static FragmentEpubReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the attach step calls
   * parent.addView.
   */
  @NonNull
  public static FragmentEpubReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here, so inflate returns the layout's own root. Passing true
    // would make it return parent, which bind would then cast to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_epub_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root with all fourteen ids present beneath it;
   * otherwise this throws rather than return a binding.
   */
  @NonNull
  public static FragmentEpubReaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which the error message then names.
    int id;
    // The block ends in a return, so the lines after it run only after a break.
    missingId: {
      // Lookups run in this order, so when several views are missing the error names the first. If
      // only imagebutton_next and toolbar_player are absent, the message names imagebutton_next.
      id = R.id.telnetroReadingSystemView;
      TelnetroReadingSystemView telnetroReadingSystemView = ViewBindings.findChildViewById(rootView, id);
      if (telnetroReadingSystemView == null) {
        break missingId;
      }

      id = R.id.group_advanced_navigation_controls;
      Group groupAdvancedNavigationControls = ViewBindings.findChildViewById(rootView, id);
      if (groupAdvancedNavigationControls == null) {
        break missingId;
      }

      id = R.id.imagebutton_next;
      ImageButton imagebuttonNext = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNext == null) {
        break missingId;
      }

      id = R.id.imagebutton_next_page;
      ImageButton imagebuttonNextPage = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonNextPage == null) {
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

      id = R.id.imagebutton_previous_page;
      ImageButton imagebuttonPreviousPage = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonPreviousPage == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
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

      // All lookups succeeded; a rootView that is not a ConstraintLayout throws ClassCastException
      // at this cast.
      return new FragmentEpubReaderBinding((ConstraintLayout) rootView, telnetroReadingSystemView,
          groupAdvancedNavigationControls, imagebuttonNext, imagebuttonNextPage,
          imagebuttonPlayPause, imagebuttonPrevious, imagebuttonPreviousPage, imageviewCover,
          progressbarTotaltime, seekbarPlayer, spinnerNavigation, textviewElapsedtime,
          textviewTotaltime, toolbarPlayer);
    }
    // id holds the value set just before the failing lookup, so its resource name identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, with that name appended to a fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
