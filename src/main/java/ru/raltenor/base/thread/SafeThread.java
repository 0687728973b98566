/*
 * Throws a RuntimeException if called on the main thread, detected by comparing loopers.
 */
package ru.raltenor.base.thread;

import android.os.Looper;

public class SafeThread {
    public static void throwIfMain() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Execute inside main thread");
        }
    }
}
