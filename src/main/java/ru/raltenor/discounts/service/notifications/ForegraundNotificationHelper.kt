/*
 * Shows the discount-update title with a loading text, posted under AbsNotification's shared ID on
 * the constant foreground channel.
 */
package ru.raltenor.discounts.service.notifications

import android.content.Context
import ru.raltenor.discounts.R

class ForegraundNotificationHelper(context: Context) : AbsNotification(context) {

    override fun startNotification() {
        val desription = context.getString(R.string.loading_in_progress)

        val notification = getNotificationBuilder(R.string.obnovlenie_skidok, desription)
                .setOngoing(true)
                .build()

        sendNotification(notification)

    }

    override fun getChannelId(): String {
        return IForegroundServiceNotification.CHANNEL_ID
    }

}
