/*
 * Holds typed references to every required child of the audio player layout so callers reach them
 * without repeated lookups. Callers get an instance from inflate, which builds
 * R.layout.layout_audio_player and hands its root to bind, or by calling bind on a view that is
 * already inflated. bind checks each required child id in a fixed order. It then either passes all
 * the found views to the private constructor or throws on the first id that is absent. The
 * finished object does not change: every field is final and is set only in that constructor.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;

/**
 * One instance wraps one inflated view tree, and getRoot and every public field point into that
 * same tree, so a second inflation needs its own binding.
 */
public final class LayoutAudioPlayerBinding implements ViewBinding {
  /**
   * This is the outermost view and is what getRoot returns; bind stores the same object here and
   * in audioPlayer.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind takes this from the cast root rather than from a child lookup, so it is always the same
   * object as rootView.
   */
  @NonNull
  public final RelativeLayout audioPlayer;

  @NonNull
  public final ProgressBar audioPlayerDurationProgressbar;

  @NonNull
  public final RelativeLayout audioPlayerExtraControls;

  @NonNull
  public final ImageView background;

  @NonNull
  public final AppCompatImageButton bookmarks;

  @NonNull
  public final RelativeLayout centerContainer;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView elapsedtime;

  @NonNull
  public final AppCompatImageButton forward;

  @NonNull
  public final AppCompatImageButton play;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final AppCompatButton playbackSpeed;

  @NonNull
  public final AppCompatImageButton rewind;

  @NonNull
  public final AppCompatSeekBar seekbar;

  @NonNull
  public final RelativeLayout seekbarContainer;

  @NonNull
  public final AppCompatImageButton sleeptimer;

  @NonNull
  public final NavigationSpinner spinnerAudioPlayerNavigation;

  @NonNull
  public final TextView totaltime;

  /**
   * The constructor is private, so bind is the only way to create an instance; it only stores
   * references and relies on bind having null-checked each one first.
   */
  private LayoutAudioPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout audioPlayer, @NonNull ProgressBar audioPlayerDurationProgressbar,
      @NonNull RelativeLayout audioPlayerExtraControls, @NonNull ImageView background,
      @NonNull AppCompatImageButton bookmarks, @NonNull RelativeLayout centerContainer,
      @NonNull ImageView cover, @NonNull TextView elapsedtime, @NonNull AppCompatImageButton forward,
      @NonNull AppCompatImageButton play, @NonNull LinearLayout playbackControls,
      @NonNull AppCompatButton playbackSpeed, @NonNull AppCompatImageButton rewind,
      @NonNull AppCompatSeekBar seekbar, @NonNull RelativeLayout seekbarContainer,
      @NonNull AppCompatImageButton sleeptimer,
      @NonNull NavigationSpinner spinnerAudioPlayerNavigation, @NonNull TextView totaltime) {
    this.rootView = rootView;
    this.audioPlayer = audioPlayer;
    this.audioPlayerDurationProgressbar = audioPlayerDurationProgressbar;
    this.audioPlayerExtraControls = audioPlayerExtraControls;
    this.background = background;
    this.bookmarks = bookmarks;
    this.centerContainer = centerContainer;
    this.cover = cover;
    this.elapsedtime = elapsedtime;
    this.forward = forward;
    this.play = play;
    this.playbackControls = playbackControls;
    this.playbackSpeed = playbackSpeed;
    this.rewind = rewind;
    this.seekbar = seekbar;
    this.seekbarContainer = seekbarContainer;
    this.sleeptimer = sleeptimer;
    this.spinnerAudioPlayerNavigation = spinnerAudioPlayerNavigation;
    this.totaltime = totaltime;
  }

  /**
   * Returning RelativeLayout rather than View lets callers use the root's layout methods without a
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root comes back detached and its XML layout_ attributes have no container
   * to resolve against, so the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static LayoutAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // always false here and is done below instead, so both paths inflate the same way.
    View root = inflater.inflate(R.layout.layout_audio_player, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly; with
    // a null parent this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root and not the parent, so the binding wraps the layout itself
    // even after it has been added.
    return bind(root);
  }

  /**
   * Lookups use ViewBindings.findChildViewById, which searches below rootView. The method throws
   * ClassCastException if the root is not a RelativeLayout, and NullPointerException naming the
   * first missing id.
   */
  @NonNull
  public static LayoutAudioPlayerBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of the wrong type fails here even if every
      // child is present.
      RelativeLayout audioPlayer = (RelativeLayout) rootView;

      // Lookups run in field order, so when several ids are absent the message names only the
      // first; with both seekbar and totaltime missing, it reports seekbar.
      id = R.id.audio_player_duration_progressbar;
      ProgressBar audioPlayerDurationProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerDurationProgressbar == null) {
        break missingId;
      }

      id = R.id.audio_player_extra_controls;
      RelativeLayout audioPlayerExtraControls = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerExtraControls == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.bookmarks;
      AppCompatImageButton bookmarks = ViewBindings.findChildViewById(rootView, id);
      if (bookmarks == null) {
        break missingId;
      }

      id = R.id.center_container;
      RelativeLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.elapsedtime;
      TextView elapsedtime = ViewBindings.findChildViewById(rootView, id);
      if (elapsedtime == null) {
        break missingId;
      }

      id = R.id.forward;
      AppCompatImageButton forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.play;
      AppCompatImageButton play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.playback_controls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = R.id.playback_speed;
      AppCompatButton playbackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeed == null) {
        break missingId;
      }

      id = R.id.rewind;
      AppCompatImageButton rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      id = R.id.seekbar;
      AppCompatSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.seekbar_container;
      RelativeLayout seekbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarContainer == null) {
        break missingId;
      }

      id = R.id.sleeptimer;
      AppCompatImageButton sleeptimer = ViewBindings.findChildViewById(rootView, id);
      if (sleeptimer == null) {
        break missingId;
      }

      id = R.id.spinner_audio_player_navigation;
      NavigationSpinner spinnerAudioPlayerNavigation = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAudioPlayerNavigation == null) {
        break missingId;
      }

      id = R.id.totaltime;
      TextView totaltime = ViewBindings.findChildViewById(rootView, id);
      if (totaltime == null) {
        break missingId;
      }

      // This is reached only when all seventeen lookups found a view; the cast root is passed
      // twice, as rootView and as audioPlayer.
      return new LayoutAudioPlayerBinding((RelativeLayout) rootView, audioPlayer,
          audioPlayerDurationProgressbar, audioPlayerExtraControls, background, bookmarks,
          centerContainer, cover, elapsedtime, forward, play, playbackControls, playbackSpeed,
          rewind, seekbar, seekbarContainer, sleeptimer, spinnerAudioPlayerNavigation, totaltime);
    }
    // This is reached only through a break, so id holds the absent view's id; getResourceName
    // turns it into a name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception means callers need no catch, and a layout lacking any one of these
    // views fails on its first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
