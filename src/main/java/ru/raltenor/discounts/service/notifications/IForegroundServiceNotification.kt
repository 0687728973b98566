/*
 * Lifecycle contract for a service notification: init, start, stop, sharing one channel id.
 */
package ru.raltenor.discounts.service.notifications

interface IForegroundServiceNotification {
    companion object{
        const val CHANNEL_ID = "foregroundServiceNotification"
    }

    fun startNotification()

    fun init()

    fun stopNotification()

}
