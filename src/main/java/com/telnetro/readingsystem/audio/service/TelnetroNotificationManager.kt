/*
 * Wraps a NotificationManagerCompat built from the given context to create channels, post
 * notifications, and look up or cancel fixed ones. The channel lookup always uses
 * "TELNETRO_CHANNEL_ID", and cancellation always uses id 1.
 */
package com.telnetro.readingsystem.audio.service

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context

import androidx.core.app.NotificationManagerCompat

@Suppress("unused")
class TelnetroNotificationManager(context: Context) {

    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

    fun createChannel(channel: NotificationChannel) {
        notificationManager.createNotificationChannel(channel)
    }

    fun getChannel(): NotificationChannel? {
        // Returns null if no channel with this id has been created.
        return notificationManager.getNotificationChannel("TELNETRO_CHANNEL_ID")
    }

    fun notify(notificationId: Int, notification: Notification) {
        notificationManager.notify(notificationId, notification)
    }

    fun cancelNotification() {
        // Id 1 is the NOTIFICATION_ID the media service posts with.
        notificationManager.cancel(1)
    }
}
