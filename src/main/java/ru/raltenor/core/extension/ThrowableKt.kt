package ru.raltenor.core.extension

import android.util.Log

/**
 * Logs the throwable with its stack trace at error level, tagged with its class name.
 */
fun Throwable.logE() {
    Log.e(javaClass.simpleName, message, this)
}
