/*
 * Measures wall-clock time between start and stop for a labelled operation and logs it through
 * Logger.e.
 */
package ru.raltenor.utils.project;

/**
 * Класс для контроля времени выполнения операций.
 */
public class TimeProfiler {

    public static final String TAG = TimeProfiler.class.getSimpleName();

    public long startTime;
    public String label;

    public TimeProfiler(String label, boolean started) {
        this.label = label;
        if (started) {
            start();
        }
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Uses the last start time; if start was never called, startTime is 0 and the logged value is
     * milliseconds since the epoch.
     */
    public void stop() {
        long endTime = System.currentTimeMillis();
        long executionTime = endTime - startTime;
        Logger.e(TAG, "The execution time of " + label + " was " + executionTime + " milliseconds. ");
    }

}
