/*
 * Measures wall-clock time between start and stop and logs it at error level with the profiler's
 * name.
 */
package ru.raltenor.discounts.utils;

import ru.raltenor.utils.Logger;

public class TimeProfiler {
    public static final String TAG = TimeProfiler.class.getSimpleName();

    public String name;
    public long startTime;

    /**
     * When start is false, start must be called before stop; otherwise startTime is still 0 and
     * the logged time is the whole epoch in milliseconds.
     */
    public TimeProfiler(String name, boolean start) {
        this.name = name;
        if(start) start();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * startTime is not reset, so repeated stop calls all measure from the same start.
     */
    public void stop() {
        long stopTime = System.currentTimeMillis();
        Logger.e(TAG, "The execution time of " + name + " was " + (stopTime - startTime) + " milliseconds. ");
    }
}
