/*
 * Runs a media browser service that owns one media session, builds a notifier and a session
 * controller around it in onCreate, and tears them down in onDestroy. The notifier's callback
 * promotes the service to the foreground the first time it hands over a notification, and
 * foregroundStarted records that so later notifications do not repeat it. Task removal and the
 * controller's onStopAndClear callback both stop the service through stopAndClear. Browsing
 * clients can connect, but the tree they see is an empty root.
 */
package com.telnetro.readingsystem.audio.service

import android.app.Notification
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat

import playback.MediaNotifier
import playback.MediaSessionController

@Suppress("unused")
class TelnetroMediaBrowserService : MediaBrowserServiceCompat() {

    /**
     * Assigned in onCreate and read again in onDestroy, so neither may run before onCreate.
     */
    private lateinit var mediaSession: MediaSessionCompat
    private var notificationController: MediaNotifier? = null
    private var sessionController: MediaSessionController? = null
    /**
     * Set only after startForeground succeeds and cleared in stopAndClear, so startForeground and
     * stopForeground each run at most once per foreground period.
     */
    private var foregroundStarted: Boolean = false

    /**
     * Swiping the app away from recents stops playback and ends the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopAndClear()
    }

    /**
     * The notification is removed only if the service actually went foreground; stopSelf runs in
     * every case.
     */
    private fun stopAndClear() {
        if (foregroundStarted) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            foregroundStarted = false
        }
        stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSessionCompat(baseContext, "TELNETRO_MEDIA_SESSION").apply {
            // Inside apply, sessionToken is the new session's token, and setSessionToken is the
            // service's method, which lets browser clients reach this session.
            setSessionToken(sessionToken)
            isActive = true
        }

        val sessionToken = mediaSession.sessionToken

        val notificationManager =
            TelnetroNotificationManager(context = this)

        notificationController = MediaNotifier(
            context = this,
            mediaSessionToken = sessionToken,
            notificationManager = notificationManager,
        ) { notification: Notification ->

            @Suppress("LiftReturnOrAssignment")
            if (!foregroundStarted) {
                // Starting the service by intent keeps it running after clients unbind; the
                // startForeground call below must follow, as Android requires for services started
                // this way.
                ContextCompat.startForegroundService(
                    applicationContext,
                    Intent(
                        applicationContext,
                        TelnetroMediaBrowserService::class.java
                    )
                )
                // The foreground service type argument exists only from API 29, so older versions
                // use the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(
                        NOTIFICATION_ID,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                    )
                } else {
                    startForeground(
                        NOTIFICATION_ID,
                        notification,
                    )
                }

                foregroundStarted = true
            }
        }

        // The non-null assertion holds because notificationController was assigned just above.
        sessionController = MediaSessionController(
            context = this,
            mediaSession = mediaSession,
            mediaStyleNotificationManager = notificationController!!,
            onStopAndClear = ::stopAndClear,
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player is released before the session is deactivated and released.
        sessionController?.releasePlayer()
        sessionController = null
        mediaSession.isActive = false
        mediaSession.release()
    }

    /**
     * Every caller gets the same root id with no extras; the package name, uid and hints are
     * ignored.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return BrowserRoot("ROOT_ITEM_ID", null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Each parent id yields an empty list, so no media items can be browsed.
        result.sendResult(mutableListOf())
    }

    companion object {
        /**
         * Must match the id that TelnetroNotificationManager.cancelNotification cancels (1).
         */
        private const val NOTIFICATION_ID = 1
        const val defaultCode = 0
    }
}
