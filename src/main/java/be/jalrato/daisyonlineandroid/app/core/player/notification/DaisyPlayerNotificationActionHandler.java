/*
 * Supplies the custom buttons of the player notification and forwards taps on them to an action
 * listener. createCustomActions builds one broadcast-backed action per constant, and
 * getCustomActions picks which ones show and in what order. The play or pause choice comes from
 * the last player state seen on the event bus, or from the player's play-when-ready flag until
 * such a state arrives. The handler disposes its own bus subscriptions when a
 * notification-disposed event is posted.
 */
package be.jalrato.daisyonlineandroid.app.core.player.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaisyPlayerNotificationActionHandler implements PlayerNotificationManager.CustomActionReceiver, Disposable {

    /**
     * Each action string serves both as a map key in createCustomActions and as a broadcast intent
     * action, so each must stay unique.
     */
    public static final String ACTION_STOP = "be.jalrato.daisyonlineandroid.action.stop";
    public static final String ACTION_PREV = "be.jalrato.daisyonlineandroid.action.prev";
    public static final String ACTION_NEXT = "be.jalrato.daisyonlineandroid.action.next";
    public static final String ACTION_PLAY = "be.jalrato.daisyonlineandroid.action.play";
    public static final String ACTION_PAUSE = "be.jalrato.daisyonlineandroid.action.pause";

    private final ActionListener actionListener;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Stays null until the first PlayerStateChanged event; until then getCustomActions falls back
     * to the player itself.
     */
    private DaisyPlayer.State state = null;

    DaisyPlayerNotificationActionHandler(ActionListener actionListener) {
        this.actionListener = actionListener;

        compositeDisposable.add(RxBus.getInstance()
                .register(DaisyPlayer.PlayerStateChanged.class,
                        playerStateChanged -> state = playerStateChanged.getState()));

        // Lets the notification manager's dispose tear this handler down by posting an event on
        // the bus.
        compositeDisposable.add(RxBus.getInstance()
                .register(DaisyPlayerNotificationDisposed.class, daisyPlayerNotificationDisposed -> dispose()));
    }

    @Override
    public Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId) {

        // All five actions are always registered here; getCustomActions decides separately which
        // are visible.
        Map<String, NotificationCompat.Action> actionMap = new HashMap<>();

        actionMap.put(ACTION_PREV,
                new NotificationCompat.Action(
                        R.drawable.exo_icon_rewind,
                        context.getString(R.string.exo_controls_previous_description),
                        createBroadcastIntent(ACTION_PREV, context, instanceId)));

        actionMap.put(ACTION_PLAY,
                new NotificationCompat.Action(
                        R.drawable.exo_controls_play,
                        context.getString(R.string.exo_controls_play_description),
                        createBroadcastIntent(ACTION_PLAY, context, instanceId)));

        actionMap.put(ACTION_PAUSE,
                new NotificationCompat.Action(
                        R.drawable.exo_controls_pause,
                        context.getString(R.string.exo_controls_pause_description),
                        createBroadcastIntent(ACTION_PAUSE, context, instanceId)));

        actionMap.put(ACTION_NEXT,
                new NotificationCompat.Action(
                        R.drawable.exo_icon_fastforward,
                        context.getString(R.string.exo_controls_next_description),
                        createBroadcastIntent(ACTION_NEXT, context, instanceId)));

        actionMap.put(ACTION_STOP,
                new NotificationCompat.Action(
                        R.drawable.baseline_close_24,
                        context.getString(R.string.exo_controls_stop_description),
                        createBroadcastIntent(ACTION_STOP, context, instanceId)));

        return actionMap;
    }

    @Override
    public List<String> getCustomActions(Player player) {
        List<String> actions = new ArrayList<>();

        // The list order is the button order: previous, play or pause, next, stop; for example, a
        // PLAYING state gives prev, pause, next, stop.
        actions.add(ACTION_PREV);

        // Any known state other than PLAYING, such as paused or stopped, shows the play button.
        if (state != null) {
            if (state == DaisyPlayer.State.PLAYING) {
                actions.add(ACTION_PAUSE);
            } else {
                actions.add(ACTION_PLAY);
            }
        } else {
            if (player.getPlayWhenReady()) {
                actions.add(ACTION_PAUSE);
            } else {
                actions.add(ACTION_PLAY);
            }
        }

        actions.add(ACTION_NEXT);
        actions.add(ACTION_STOP);

        return actions;
    }

    @Override
    public void onCustomAction(Player player, String action, Intent intent) {
        // The action string is passed through unchanged, so the listener compares it against the
        // constants above.
        if (actionListener != null) {
            actionListener.onAction(action);
        }
    }

    @Override
    public void dispose() {
        // Ends both bus subscriptions, so state updates and disposal events are no longer
        // received.
        compositeDisposable.dispose();
        compositeDisposable.clear();
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }

    /**
     * Creates a broadcast intent for the given action and instanceId
     *
     * @param action   - this denotes what action will be performed when broadcast
     * @param context  - {@link Context} using this method
     * @param instanceId - notification instanceId for uniqueness
     * @return the {@link PendingIntent} sending the broadcast
     */
    private PendingIntent createBroadcastIntent(String action, Context context, int instanceId) {
        Intent intent = new Intent(action);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("INSTANCE_ID", instanceId);
        // Using instanceId as the request code keeps pending intents of different notification
        // instances apart. FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same
        // action and request code, and FLAG_IMMUTABLE stops senders from altering the intent.
        return PendingIntent.getBroadcast(context, instanceId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Event posted on the bus to make each handler that is still subscribed dispose itself.
     */
    public static class DaisyPlayerNotificationDisposed {
    }

    // ------------------------------------------------------------------------------
    //  ActionListener interface
    // ------------------------------------------------------------------------------

    public interface ActionListener {
        void onAction(String action);
    }
}
