/*
 * Collects the ten required child views of the fragment_sleeptimer layout, whose root must be a
 * LinearLayout, into one object. A caller inflates through either inflate overload or hands an
 * existing root to bind. bind checks the views one by one in a fixed order and throws at the first
 * missing one, so every field of a returned binding is non-null. The four minute buttons are typed
 * as MaterialButton, while buttonPlayStop is typed only as Button, so only Button methods are
 * reachable through it.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.CircularSeekBar;

import com.google.android.material.button.MaterialButton;

public final class FragmentSleeptimerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton button15Minutes;

  @NonNull
  public final MaterialButton button30Minutes;

  @NonNull
  public final MaterialButton button45Minutes;

  @NonNull
  public final MaterialButton button60Minutes;

  /**
   * Typed as Button, so any Button subclass placed under this id in the layout still binds.
   */
  @NonNull
  public final Button buttonPlayStop;

  @NonNull
  public final EditText editTextTime;

  @NonNull
  public final LinearLayout linearLayoutTimebox;

  @NonNull
  public final CircularSeekBar seekBarCircularTime;

  @NonNull
  public final TextView textviewMinutes;

  @NonNull
  public final TextView textviewTalkback;

  private FragmentSleeptimerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton button15Minutes, @NonNull MaterialButton button30Minutes,
      @NonNull MaterialButton button45Minutes, @NonNull MaterialButton button60Minutes,
      @NonNull Button buttonPlayStop, @NonNull EditText editTextTime,
      @NonNull LinearLayout linearLayoutTimebox, @NonNull CircularSeekBar seekBarCircularTime,
      @NonNull TextView textviewMinutes, @NonNull TextView textviewTalkback) {
    this.rootView = rootView;
    this.button15Minutes = button15Minutes;
    this.button30Minutes = button30Minutes;
    this.button45Minutes = button45Minutes;
    this.button60Minutes = button60Minutes;
    this.buttonPlayStop = buttonPlayStop;
    this.editTextTime = editTextTime;
    this.linearLayoutTimebox = linearLayoutTimebox;
    this.seekBarCircularTime = seekBarCircularTime;
    this.textviewMinutes = textviewMinutes;
    this.textviewTalkback = textviewTalkback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSleeptimerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no layout params from a parent and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSleeptimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens separately below so the
    // method returns the inflated root and not the parent. Calling with attachToParent true and a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_sleeptimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSleeptimerBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each lookup assigns id before searching, so a break always leaves the failing id behind.
    // Once one lookup fails, the rest are never searched. For example, a layout lacking both
    // button_45_minutes and textview_talkback reports only button_45_minutes.
    missingId: {
      id = R.id.button_15_minutes;
      MaterialButton button15Minutes = ViewBindings.findChildViewById(rootView, id);
      if (button15Minutes == null) {
        break missingId;
      }

      id = R.id.button_30_minutes;
      MaterialButton button30Minutes = ViewBindings.findChildViewById(rootView, id);
      if (button30Minutes == null) {
        break missingId;
      }

      id = R.id.button_45_minutes;
      MaterialButton button45Minutes = ViewBindings.findChildViewById(rootView, id);
      if (button45Minutes == null) {
        break missingId;
      }

      id = R.id.button_60_minutes;
      MaterialButton button60Minutes = ViewBindings.findChildViewById(rootView, id);
      if (button60Minutes == null) {
        break missingId;
      }

      id = R.id.button_play_stop;
      Button buttonPlayStop = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayStop == null) {
        break missingId;
      }

      id = R.id.editText_time;
      EditText editTextTime = ViewBindings.findChildViewById(rootView, id);
      if (editTextTime == null) {
        break missingId;
      }

      id = R.id.linearLayout_timebox;
      LinearLayout linearLayoutTimebox = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutTimebox == null) {
        break missingId;
      }

      id = R.id.seekBarCircular_time;
      CircularSeekBar seekBarCircularTime = ViewBindings.findChildViewById(rootView, id);
      if (seekBarCircularTime == null) {
        break missingId;
      }

      id = R.id.textview_minutes;
      TextView textviewMinutes = ViewBindings.findChildViewById(rootView, id);
      if (textviewMinutes == null) {
        break missingId;
      }

      id = R.id.textview_talkback;
      TextView textviewTalkback = ViewBindings.findChildViewById(rootView, id);
      if (textviewTalkback == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Any other root type throws
      // ClassCastException here, even after all ten children were found.
      return new FragmentSleeptimerBinding((LinearLayout) rootView, button15Minutes, button30Minutes,
          button45Minutes, button60Minutes, buttonPlayStop, editTextTime, linearLayoutTimebox,
          seekBarCircularTime, textviewMinutes, textviewTalkback);
    }
    // getResourceName turns the failing id into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
