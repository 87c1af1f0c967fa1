/*
 * Builds the ExoPlayer notification for the daisy player with every standard button turned off, so
 * only the action handler's custom actions appear, each one also shown in the compact view. The
 * constructor wires in a layout adapter, the action handler and a listener that filters callbacks,
 * then init attaches the player and the media session. Posting InvalidateDaisyPlayerNotification
 * on the bus redraws the notification. dispose detaches the player and posts the event that makes
 * the action handler dispose its own subscriptions.
 */
package be.jalrato.daisyonlineandroid.app.core.player.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * {@link PlayerNotificationManager} extension for Daisy Player
 * <p>
 * Exposes the player's state and custom actions in a notification.
 */
public class DaisyPlayerNotificationManager extends PlayerNotificationManager implements PlayerNotificationManager.NotificationListener {

    /**
     * Fixed id, so reposting replaces the notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;

    private final MediaSessionCompat.Token sessionToken;

    private final Player player;

    private final Disposable invalidationDisposable;

    public DaisyPlayerNotificationManager(Context context, String channelId, MediaSessionCompat.Token sessionToken, Player player,
                                          final NotificationListener notificationListener,
                                          DaisyPlayerNotificationActionHandler.ActionListener actionListener) {
        super(context, channelId, NOTIFICATION_ID, new DaisyPlayerNotificationLayoutAdapter(context),
                new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        // Only dismissals by the user reach the listener; other cancellations are
                        // dropped.
                        if (notificationListener != null && dismissedByUser) {
                            notificationListener.onNotificationCanceled();
                        }
                    }

                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        // Only ongoing notifications are reported to the listener.
                        if (notificationListener != null && ongoing) {
                            notificationListener.onNotificationStarted(notificationId, notification);
                        }
                    }
                }, new DaisyPlayerNotificationActionHandler(actionListener), R.drawable.exo_notification_small_icon,
                R.drawable.exo_notification_play, R.drawable.exo_notification_pause, R.drawable.exo_notification_stop,
                R.drawable.exo_notification_rewind, R.drawable.exo_notification_fastforward, R.drawable.exo_notification_previous,
                R.drawable.exo_notification_next, null);

        // Both fields are assigned after super returns and before init, which relies on them.
        this.sessionToken = sessionToken;
        this.player = player;

        invalidationDisposable = RxBus.getInstance()
                .register(InvalidateDaisyPlayerNotification.class, event -> invalidate());

        // Must run after the fields above are set, because it reads player and sessionToken.
        init();
    }

    /**
     * Shows all actions in the compact view
     *
     * @param actionNames - the actions displayed
     * @param player      - player implementing this method
     * @return indices of all actions
     */
    @Override
    protected int[] getActionIndicesForCompactView(List<String> actionNames, Player player) {
        // With the standard buttons off, actionNames holds the custom actions, so four actions
        // give the indices 0, 1, 2, 3.
        int size = actionNames.size();
        int[] indices = new int[size];
        for (int i = 0; i < size; i++) {
            indices[i] = i;
        }

        return indices;
    }

    public void dispose() {
        // Stops reacting to invalidation events first, so invalidate is not called once the player
        // is detached.
        invalidationDisposable.dispose();

        // Passing null detaches the player, and the base manager then cancels the notification.
        setPlayer(null);

        // No reference to the action handler is kept here, so the handler learns of disposal only
        // through this bus event.
        RxBus.getInstance().post(new DaisyPlayerNotificationActionHandler.DaisyPlayerNotificationDisposed());
    }

    private void init() {
        setPlayer(player);
        // Builds a compat token from the framework token of the session passed in.
        setMediaSessionToken(MediaSessionCompat.Token.fromToken(sessionToken.getToken()));
        // VISIBILITY_PUBLIC shows the full notification on the lock screen.
        setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        setUseChronometer(false);
        // The built-in rewind, fast-forward, next, previous, play/pause and stop buttons are all
        // turned off; the custom handler supplies prev, play/pause, next and stop instead.
        setUseRewindAction(false);
        setUseFastForwardAction(false);
        setUseNextAction(false);
        setUsePreviousAction(false);
        setUsePlayPauseActions(false);
        setUseStopAction(false);

        setUsePlayPauseActions(false);
    }

    /**
     * Event any code can post to make the notification rebuild.
     */
    public static class InvalidateDaisyPlayerNotification {
    }

    // ------------------------------------------------------------------------------
    //  NotificationListener interface
    // ------------------------------------------------------------------------------

    public interface NotificationListener {
        void onNotificationCanceled();

        void onNotificationStarted(int notificationId, Notification notification);

    }
}
