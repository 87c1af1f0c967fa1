/*
 * Drives a reader that is already playing "lighthouse-keeper" through its menus, the sleep timer
 * screen, the reading speed dialog, the playback notification and media buttons, then checks the
 * outcome on the ExoPlayer, the play/pause button, toasts and stored settings. setUp routes Rx's
 * computation scheduler through the computation field: it points at progress while the reader
 * starts, so the player's tick lands there, and then at timers, so work scheduled later lands
 * there. Each test acts, then waits with StandIns.idleUntil, because the player answers through
 * the main looper and Rx rather than at once.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.exo;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.local;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.playPause;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media.session.MediaButtonReceiver;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.player.notification.DaisyPlayerNotificationManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The player's controls while a DAISY book is read: sleep timer, reading speed, the playback notification and the
 * media buttons. The player's 32 ms progress tick runs on Rx's computation clock; it is held still here (under
 * Robolectric each clip would end at once), while the timers started later (sleep timer, fade out) run on a clock of
 * their own that the tests move on.
 */
@RunWith(RobolectricTestRunner.class)
public class DaisyPlayerControlsJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TestScheduler progress = new TestScheduler();
    private final TestScheduler timers = new TestScheduler();
    /**
     * Read by the handler each time Rx asks for a computation scheduler, so reassigning it changes
     * where later work is scheduled, not work already scheduled.
     */
    private TestScheduler computation = progress;

    private ServiceController<DaisyPlayer> service;
    private DaisyPlayer player;
    private List<String> clips;
    private DaisyReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        StandIns.startFresh();
        StandIns.logIn();
        // Schedulers.computation() applies this handler on every call, so the lambda picks up the
        // current value of the computation field at that moment.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> computation);
        local(folder, "lighthouse-keeper");
        // The reader is opened from a screen of the app, so the app is in the foreground when the player starts (on a
        // device ProcessLifecycleOwner tells App so; its startup provider does not run here)
        ((App) RuntimeEnvironment.getApplication()).onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        service = player();
        player = service.get();
        clips = clips(player);
        reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        // The first clip reached and the button offering "Pause" means playback has started and
        // its tick is already subscribed on progress.
        StandIns.idleUntil(() -> clips.contains("bk0001.wav@0") && "Pause".contentEquals(playPause(reader)));
        // From here the sleep timer and fade out land on timers, while the tick keeps the progress
        // scheduler it was given.
        computation = timers;
    }

    @After
    public void tearDown() {
        // Drops the handler so the next test's Rx does not reach this instance's schedulers.
        RxJavaPlugins.reset();
        StandIns.stop();
    }

    @Test
    public void theSleepTimerFromTheReaderMenuStopsPlaybackWhenItRunsOut() {
        SleepTimerActivity screen = sleepTimerScreen().get();
        screen.findViewById(R.id.button_15_minutes).performClick();
        Button startStop = screen.findViewById(R.id.button_play_stop);
        assertEquals("Stop", startStop.getText().toString());

        // Moves both the stored end time and the timers clock, so whichever of them the countdown
        // checks sees 15 minutes gone.
        minutesPass(15);
        StandIns.idleUntil(() -> "Start".contentEquals(startStop.getText()));
        // 16 s is one second past the 15 s fade, so the fade-out has finished and playback has
        // paused.
        timers.advanceTimeBy(16, TimeUnit.SECONDS); // the player fades out over 15 s
        StandIns.idleUntil(() -> "Play".contentEquals(playPause(reader)));
        assertFalse(exo(player).getPlayWhenReady());
        assertEquals("The sleep timer has ended.", ShadowToast.getTextOfLatestToast());
        // With progress held, no clip has ended, so playback never reached bk0002 or the book's
        // end.
        assertTrue(clips.toString(), clips.stream().allMatch(clip -> clip.startsWith("bk0001.wav@"))); // not the book's end
        assertNull(SystemSettings.get(SystemSetting.SLEEP_TIME));
    }

    @Test
    public void aCancelledSleepTimerLeavesPlaybackOnAndATypedOneStopsItWithItsScreenClosed() {
        // Stopped on its screen before it runs out: playback goes on
        ActivityController<SleepTimerActivity> screen = sleepTimerScreen();
        Button startStop = screen.get().findViewById(R.id.button_play_stop);
        screen.get().findViewById(R.id.button_15_minutes).performClick();
        // The first click started the timer and set the label to "Stop"; this second click cancels
        // it.
        startStop.performClick();
        // 20 s is longer than a whole fade-out, so a fade left running would have paused playback
        // by now.
        timers.advanceTimeBy(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", playPause(reader).toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // 20 typed in the time field is 20 minutes
        EditText time = screen.get().findViewById(R.id.editText_time);
        time.requestFocus();
        time.setText("20");
        startStop.performClick();
        // SLEEP_TIME holds the wall-clock end; typing 20 gives 20 × 60 000 = 1 200 000 ms, and the
        // lower bound allows for time spent between the click and this read.
        long left = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L) - System.currentTimeMillis();
        assertTrue(String.valueOf(left), left > 19 * 60_000 && left <= 20 * 60_000);

        // its screen closed, the player's own progress tick sees the end time pass
        screen.pause().stop().destroy();
        minutesPass(20);
        shadowOf(Looper.getMainLooper()).idle();
        // With the screen gone, nothing reports the end until the player's own tick runs.
        assertNull(ShadowToast.getTextOfLatestToast());
        // One 32 ms step of the held clock runs the tick once, and that run finds the end time
        // already past.
        progress.advanceTimeBy(32, TimeUnit.MILLISECONDS);
        StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        timers.advanceTimeBy(16, TimeUnit.SECONDS);
        StandIns.idleUntil(() -> "Play".contentEquals(playPause(reader)));
        assertFalse(exo(player).getPlayWhenReady());
    }

    @Test
    public void theChosenReadingSpeedIsStoredAndSetsThePlayersSpeed() {
        NumberPicker speeds = readingSpeedDialog();
        assertEquals("100%", speeds.getDisplayedValues()[speeds.getValue()]);
        // The picker's first child carries the spoken label for accessibility.
        assertEquals("Reading speed", speeds.getChildAt(0).getContentDescription().toString());

        // The new speed reaches the player while the dialog is still open, before it is confirmed.
        turnTo(speeds, "150%");
        StandIns.idleUntil(() -> exo(player).getPlaybackParameters().speed == 1.5f);
        assertEquals(150, (int) SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, 0));
        confirm();
    }

    @Test
    public void theStoredSpeedIsShownAgainAppliesToTheNextBookAndDefaultGoesBackTo100() throws Exception {
        turnTo(readingSpeedDialog(), "150%");
        confirm();
        NumberPicker again = readingSpeedDialog();
        assertEquals("150%", again.getDisplayedValues()[again.getValue()]);

        // another book, with a new player service, is read at the stored speed
        confirm();
        local(folder, "rivers-north");
        // player() destroys the service before this one and binds the new one, so nextReader talks
        // to next.
        DaisyPlayer next = player().get();
        List<String> nextClips = clips(next);
        // The new player's tick must land on the held progress clock again, as in setUp, or its
        // clips would run straight on.
        computation = progress;
        DaisyReaderActivity nextReader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        StandIns.idleUntil(() -> nextClips.contains("a0001.wav@0"));
        assertEquals(1.5f, exo(next).getPlaybackParameters().speed, 0f);

        shadowOf(nextReader).clickMenuItem(R.id.nav_item_set_reading_speed);
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // Default puts the picker back on 100% and, as the waits below show, resets both the
        // player's speed and the stored setting.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_default).performClick();
        NumberPicker speeds = ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker_reading_speed);
        assertEquals("100%", speeds.getDisplayedValues()[speeds.getValue()]);
        StandIns.idleUntil(() -> exo(next).getPlaybackParameters().speed == 1f);
        assertEquals(100, (int) SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, 0));
    }

    @Test
    public void thePlaybackNotificationShowsTheBookAndItsActionsPauseResumeAndSkip() throws Exception {
        // The title is the name the book was cached under in local().
        assertEquals("lighthouse-keeper", notification().extras.getString(Notification.EXTRA_TITLE));
        // The actions appear in the order shown, and the middle one follows the state: "Pause"
        // while playing, "Play" while paused.
        assertEquals(List.of("Previous", "Pause", "Next", "Stop"), actions());

        // Sending the PendingIntent goes through the app the way a tap on the notification would.
        action("Pause").send();
        StandIns.idleUntil(() -> "Play".contentEquals(playPause(reader)) && actions().contains("Play"));
        assertFalse(exo(player).getPlayWhenReady());

        action("Play").send();
        StandIns.idleUntil(() -> "Pause".contentEquals(playPause(reader)) && actions().contains("Pause"));

        clips.clear();
        action("Next").send();
        StandIns.idleUntil(() -> !clips.isEmpty());
        assertTrue(clips.get(0), clips.get(0).startsWith("bk0002.wav@"));
        clips.clear();
        action("Previous").send();
        StandIns.idleUntil(() -> !clips.isEmpty());
        assertEquals("bk0001.wav@0", clips.get(0));

        action("Stop").send();
        // The Stop action makes the player service stop itself rather than being destroyed by the
        // test.
        StandIns.idleUntil(() -> shadowOf(player).isStoppedBySelf());
    }

    @Test
    public void mediaButtonsPauseResumeAndSkipThePlayer() {
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        StandIns.idleUntil(() -> "Play".contentEquals(playPause(reader)));
        assertFalse(exo(player).getPlayWhenReady());

        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        StandIns.idleUntil(() -> "Pause".contentEquals(playPause(reader)));
        assertTrue(exo(player).getPlayWhenReady());

        clips.clear();
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        StandIns.idleUntil(() -> !clips.isEmpty());
        assertTrue(clips.get(0), clips.get(0).startsWith("bk0002.wav@"));
    }

    /**
     * getLatestDialog is null until some dialog has been shown, so the null check comes first.
     */
    private NumberPicker readingSpeedDialog() {
        shadowOf(reader).clickMenuItem(R.id.nav_item_set_reading_speed);
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker_reading_speed);
    }

    /**
     * Clicks OK and waits until the dialog is dismissed, so the next getLatestDialog is a new
     * dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The wheel stopped at a label: the picker tells its listener, as a scroll does. */
    private static void turnTo(NumberPicker speeds, String label) {
        // The tests read the picker back as displayed values indexed by its value, so the label's
        // index is the value to set.
        int index = List.of(speeds.getDisplayedValues()).indexOf(label);
        // NumberPicker.setValue calls setValueInternal with notify set to false; passing true
        // fires the value change listener, as a scroll does.
        ReflectionHelpers.callInstanceMethod(speeds, "setValueInternal", ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
    }

    private ActivityController<SleepTimerActivity> sleepTimerScreen() {
        shadowOf(reader).clickMenuItem(R.id.nav_item_sleep_timer);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(SleepTimerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SleepTimerActivity.class, intent).setup();
    }

    /** The timers count against the end time stored as wall-clock time: moving it back is the wall clock moving on. */
    private void minutesPass(int minutes) {
        // Example: a stored end E becomes E − 900 000 for 15 minutes, so the current wall-clock
        // time is already at or past it.
        long end = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        SystemSettings.set(SystemSetting.SLEEP_TIME, end - minutes * 60_000L);
        // Advancing timers by the same span fires any delayed task the countdown scheduled over
        // that time.
        timers.advanceTimeBy(minutes, TimeUnit.MINUTES);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The player posts under a fixed id, so the latest notification for that id is the one
        // shown now.
        return shadowOf(manager).getNotification(DaisyPlayerNotificationManager.NOTIFICATION_ID);
    }

    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification().actions) titles.add(action.title.toString());
        return titles;
    }

    private android.app.PendingIntent action(String title) {
        for (Notification.Action action : notification().actions) {
            if (title.contentEquals(action.title)) return action.actionIntent;
        }
        // Lists the titles present so a failure shows what the notification offered.
        throw new AssertionError(title + " not in " + actions());
    }

    /**
     * A media button as the system sends it: MediaButtonReceiver hands the key to the player service, whose media
     * session gets it; Robolectric's MediaController does not carry it on to the session, so it is handed to the
     * session's callback as the system's session service would.
     */
    private void mediaButton(int keyCode) {
        // Addressed to MediaButtonReceiver explicitly, with a key-down event, as the system
        // delivers a media key press.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(RuntimeEnvironment.getApplication(), MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        RuntimeEnvironment.getApplication().sendBroadcast(button);
        // Runs the receiver, which starts the player service with the button intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Skips services started earlier, such as during setUp, until the one carrying the media
        // button action.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !Intent.ACTION_MEDIA_BUTTON.equals(started.getAction()));
        assertEquals(DaisyPlayer.class.getName(), started.getComponent().getClassName());
        // Delivered through the existing controller so the same DaisyPlayer instance and its media
        // session handle the command.
        service.withIntent(started).startCommand(0, 1);

        // The framework session under the compat wrapper, whose callback the system would call.
        MediaSession session = (MediaSession) ((MediaSessionCompat) ReflectionHelpers.getField(player, "mediaSession")).getMediaSession();
        // The framework callback is a compat wrapper that keeps the player's own session callback
        // in its mCallback field.
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        // The callback returns true when it has handled the key event.
        assertTrue(callback.onMediaButtonEvent(started));
    }
}
