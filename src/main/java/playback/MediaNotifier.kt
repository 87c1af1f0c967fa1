/*
 * Builds a media-style playback notification from the current play state and the available
 * transport commands, and posts it under a fixed id through the supplied
 * TelnetroNotificationManager. Construction makes sure a low-importance channel exists on Android
 * O and later, then calls cancelNotification before anything is posted. Each showNotification call
 * builds up to five buttons in a fixed left-to-right order: a backward seek or skip, rewind, play
 * or pause, fast forward, and a forward seek or skip. It picks up to three of their indices for
 * the compact view. The built notification is posted and then handed to the callback.
 */
package playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.telnetro.readingsystem.audio.TelnetroMediaCommands
import com.telnetro.readingsystem.audio.TelnetroMediaSessionMetadata
import com.telnetro.readingsystem.audio.commands.SeekCommand
import com.telnetro.readingsystem.audio.commands.SkipCommand
import com.telnetro.readingsystem.audio.service.TelnetroNotificationManager

/**
 * Builds the media playback notification and posts it through the given
 * TelnetroNotificationManager.
 */
class MediaNotifier(
    private val context: Context,
    private val mediaSessionToken: MediaSessionCompat.Token,
    private val notificationManager: TelnetroNotificationManager,
    onNotify: NotificationCallback
) {
    /**
     * Invoked with every notification that showNotification builds, right after it is posted.
     */
    private val onNotify: (Notification) -> Unit = onNotify

    init {
        // NotificationChannel exists only from API 26, so the check guards the class load, and an
        // existing channel is kept. The id must match the one passed to the builder in
        // showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.channel == null) {
            notificationManager.channel = NotificationChannel(
                "TELNETRO_CHANNEL_ID", "Playback", NotificationManager.IMPORTANCE_LOW
            )
        }

        // Runs once, before any notification is posted by this instance.
        notificationManager.cancelNotification()
    }

    fun showNotification(
        isPlaying: Boolean,
        mediaSessionMetadata: TelnetroMediaSessionMetadata,
        mediaCommands: TelnetroMediaCommands
    ) {
        val builder = NotificationCompat.Builder(context, "TELNETRO_CHANNEL_ID")

        // Seek and skip variants both send ACTION_SKIP_TO_PREVIOUS. The media session alone
        // decides what the press means. This value and backwardSkipAction are never both non-null,
        // because the skip branch maps Seek to null.
        val backwardSeekAction = mediaCommands.skipBackwardCommand.let {
            if (it is SkipCommand.Seek) NotificationCompat.Action(
                it.audioCommandProperties.iconResId,
                it.audioCommandProperties.title,
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                )
            ) else null
        }

        val backwardSkipAction = mediaCommands.skipBackwardCommand.let {
            when (it) {
                // Disabled and Seek yield no skip button, so at most one backward button reaches
                // the list.
                SkipCommand.Disabled -> null
                is SkipCommand.Seek -> null
                is SkipCommand.SkipSection -> NotificationCompat.Action(
                    it.audioCommandProperties.iconResId,
                    it.audioCommandProperties.title,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    )
                )

                is SkipCommand.SkipSegment -> NotificationCompat.Action(
                    it.audioCommandProperties.iconResId,
                    it.audioCommandProperties.title,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    )
                )
            }
        }

        // Only SeekCommand.Enabled produces a button; any other state leaves rewind out of the
        // notification.
        val rewindAction = mediaCommands.rewindCommand.let {
            if (it is SeekCommand.Enabled) NotificationCompat.Action(
                it.audioCommandProperties.iconResId,
                it.audioCommandProperties.title,
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_REWIND
                )
            ) else null
        }

        val fastForwardAction = mediaCommands.fastForwardCommand.let {
            if (it is SeekCommand.Enabled) NotificationCompat.Action(
                it.audioCommandProperties.iconResId,
                it.audioCommandProperties.title,
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_FAST_FORWARD
                )
            ) else null
        }

        // Mirrors backwardSeekAction but sends ACTION_SKIP_TO_NEXT.
        val forwardSeekAction = mediaCommands.skipForwardCommand.let {
            if (it is SkipCommand.Seek) NotificationCompat.Action(
                it.audioCommandProperties.iconResId,
                it.audioCommandProperties.title,
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                )
            ) else null
        }

        val forwardSkipAction = mediaCommands.skipForwardCommand.let {
            when (it) {
                SkipCommand.Disabled -> null
                is SkipCommand.Seek -> null
                is SkipCommand.SkipSection -> NotificationCompat.Action(
                    it.audioCommandProperties.iconResId,
                    it.audioCommandProperties.title,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    )
                )

                is SkipCommand.SkipSegment -> NotificationCompat.Action(
                    it.audioCommandProperties.iconResId,
                    it.audioCommandProperties.title,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    )
                )
            }
        }

        // actions holds the buttons in display order. accessibilityActions holds indices into
        // actions for the compact view, which takes at most three.
        val actions = mutableListOf<NotificationCompat.Action>()
        val accessibilityActions = mutableListOf<Int>()

        //region Backward left side actions
        backwardSeekAction?.apply { actions.add(this) }
            ?: backwardSkipAction?.apply { actions.add(this) }
        // apply returns its non-null receiver, so the elvis above adds the skip button only when
        // there is no seek button.
        rewindAction?.apply { actions.add(this) }
        // Picks the left side button nearest play/pause. With both a backward button and rewind,
        // the indices are 0 and 1, and index 1 (rewind) is kept.
        if (actions.size > 0) accessibilityActions.add((actions.lastIndex))
        //endregion

        //region Middle play/pause action
        actions.add(
            if (isPlaying) {
                // While playing, the middle button pauses, and the notification is made ongoing
                // further down.
                NotificationCompat.Action(
                    mediaCommands.pauseCommandProperties.iconResId,
                    mediaCommands.pauseCommandProperties.title,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_PAUSE
                    )
                )
            } else {
                NotificationCompat.Action(
                    mediaCommands.playCommandProperties.iconResId,
                    mediaCommands.playCommandProperties.title,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        context,
                        PlaybackStateCompat.ACTION_PLAY
                    )
                )
            }
        )

        // The play/pause index is always in the compact list, so the list is never empty.
        accessibilityActions.add((actions.lastIndex))
        //endregion

        //region Forward right side actions
        fastForwardAction?.apply { actions.add(this) }
        // The forward seek or skip button goes after fast forward, so it lands at the far right.
        forwardSeekAction?.apply { actions.add(this) }
            ?: forwardSkipAction?.apply { actions.add(this) }
        // Adds the first button right of play/pause, if there is one. Example: backward skip,
        // play, fast forward, forward seek gives indices 0 to 3. The compact list becomes 0, 1, 2,
        // which shows fast forward but not the forward seek.
        if (actions.lastIndex > accessibilityActions.last()) accessibilityActions.add(
            accessibilityActions.last() + 1
        )
        //endregion

        actions.apply { forEach { builder.addAction(it) } }

        // The compact indices must point into actions, which is why they are taken only after the
        // list is complete. The cancel button and the delete intent both send ACTION_STOP.
        @Suppress("DEPRECATION") val notificationStyle =
            androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(
                *accessibilityActions.toIntArray()
            ).setCancelButtonIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context, PlaybackStateCompat.ACTION_STOP
                )
            ).setShowCancelButton(true).setMediaSession(mediaSessionToken)

        // The notification is ongoing only while playing, so a paused notification can be
        // dismissed, and dismissing it sends ACTION_STOP. setWhen(0) and setShowWhen(false) keep a
        // timestamp off the notification.
        builder.setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setContentIntent(mediaSessionMetadata.mediaSessionPendingIntent)
            .setOngoing(isPlaying)
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context, PlaybackStateCompat.ACTION_STOP
                )
            ).setLargeIcon(mediaSessionMetadata.artwork)
            .setSmallIcon(mediaSessionMetadata.smallIconResId)
            .setPriority(NotificationCompat.PRIORITY_HIGH).setShowWhen(false).setSilent(true)
            .setStyle(notificationStyle)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setWhen(0)

        val notification = builder.build()
        // The fixed id makes each call replace the previous playback notification instead of
        // adding another.
        notificationManager.notify(1, notification)
        onNotify(notification)
    }
}
