/*
 * Measures wall-clock time: start records currentTimeMillis, and stop logs the milliseconds since
 * the last start at error level, so it shows only with CONSOLE logging.
 */
package ru.raltenor.utils;

public class TimeProfiler {
    public static final String TAG = "TimeProfiler";

    public String label;
    public long startTime;

    public TimeProfiler(String label, boolean startFlag) {
        this.label = label;
        if (startFlag)
            start();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        long endTime = System.currentTimeMillis();
        long msec = endTime - startTime;
        Logger.e(TAG, "The execution time of " + label + " was " + msec + " milliseconds. ");
    }

}
