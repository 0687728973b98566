package ru.raltenor.core.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private val LOCALE_RU = Locale("ru", "RU")

private fun Date.toCalendar(): Calendar = Calendar.getInstance().also { it.time = this }

private fun Calendar.isSameDay(other: Calendar): Boolean =
    get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
        get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)

/**
 * True when the date falls on the current day of the device's time zone.
 */
fun Date.isToday(): Boolean = toCalendar().isSameDay(Calendar.getInstance())

/**
 * True when the date falls on the day before the current one.
 */
fun Date.isYesterday(): Boolean {
    val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    return toCalendar().isSameDay(yesterday)
}

/**
 * Hours and minutes, e.g. 09:45.
 */
fun Date.getTimeString(): String = SimpleDateFormat("HH:mm", LOCALE_RU).format(this)

/**
 * Day, month name and year, e.g. 5 марта 2020.
 */
fun Date.formatAsDMMMMYYYY(): String = SimpleDateFormat("d MMMM yyyy", LOCALE_RU).format(this)
