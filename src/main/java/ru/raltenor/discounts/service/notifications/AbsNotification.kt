/*
 * Base class for foreground-service notifications that share the fixed ID 1000, so
 * startForeground, sendNotification and stopNotification all act on the same notification. init
 * builds a placeholder. When the context is a Service, init also ensures the channel on O and
 * later and promotes the service to the foreground. Subclasses supply the channel id and replace
 * the content through getNotificationBuilder and sendNotification. ensureForegroundChannel creates
 * only CHANNEL_ID, so a subclass that returns a different getChannelId must create its own
 * channel.
 */
package ru.raltenor.discounts.service.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ru.raltenor.discounts.R

abstract class AbsNotification(val context: Context) : IForegroundServiceNotification {

    companion object {
        /**
         * Each notification from this class is posted under this ID, so a new post replaces the
         * previous one.
         */
        const val ID: Int = 1000
    }

    val flagActivity = 608174080

    abstract fun getChannelId(): String

    /**
     * NotificationChannel needs API 26; this method has no version check of its own, and
     * ensureForegroundChannel performs it.
     */
    @SuppressLint("InlinedApi")
    fun createChannelIfAbsent(
            context: Context?,
            id: String,
            name: String,
            description: String
    ) {
        context?.let {
            val notificationManager = it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null && notificationManager.getNotificationChannel(id) == null) {
                // A channel that already exists is left as is, so changes to these settings do not
                // reach devices that already have it.
                val importance = NotificationManager.IMPORTANCE_LOW
                val mChannel = NotificationChannel(id, name, importance)
                mChannel.description = description
                mChannel.enableVibration(false)
                mChannel.setShowBadge(false)
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    fun ensureForegroundChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible channel name and description are the same text.
            createChannelIfAbsent(
                context,
                IForegroundServiceNotification.CHANNEL_ID,
                "Обновление скидок",
                "Обновление скидок"
            )
        }
    }

    open fun getNotificationBuilder(title: Int, desription: String, vararg actions: NotificationCompat.Action): NotificationCompat.Builder {

        val builder = NotificationCompat.Builder(context, getChannelId())
                .setSmallIcon(R.drawable.foreground_notification)
                .setOngoing(true)
                .setContentTitle(context.getString(title))
                .setDefaults(0)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVibrate(longArrayOf(0, 0))
                .setContentText(desription)
                .setOnlyAlertOnce(true)
                .setLocalOnly(true)

        for (action in actions) {
            builder.addAction(action)
        }

        return builder;
    }

    override fun init() {

        // The placeholder shows the channel id as its text until startNotification posts real
        // content under the same ID.
        var notification: Notification = NotificationCompat.Builder(context, getChannelId())
                .setSmallIcon(R.drawable.foreground_notification)
                .setContentTitle("")
                .setDefaults(0)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setVibrate(longArrayOf(0, 0))
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentText(getChannelId())
                .setLocalOnly(true)
                .setAutoCancel(true)
                .build()
        // For a context that is not a Service, no channel is created and nothing is shown.
        if (context is Service) {
            ensureForegroundChannel(context)
            context.startForeground(ID, notification)
        }

    }

    /**
     * A null notification is ignored; otherwise it replaces whatever is shown under ID, including
     * the foreground one.
     */
    fun sendNotification(notification: Notification?) {
        val notificationManager = NotificationManagerCompat.from(context)
        notification?.let {
            notificationManager.notify(ID, it)
        }
    }


    override fun stopNotification() {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(ID)
        // stopForeground(true) also removes the notification, and the cancel before it clears it
        // for a context that is not a Service.
        if (context is Service) {
            context.stopForeground(true)
        }
    }
}
