package ru.raltenor.utils.location;

public class LocationConstants {
    public static final int MILLISECONDS_PER_SECOND = 1000;

    // Maximum time between location updates, in milliseconds (1 minute)
    public static final int MILLIS_BETWEEN_UPDATES_MAX = MILLISECONDS_PER_SECOND * 60;

    // Bounds for the distance between location updates, in meters
    public static final int METERS_BETWEEN_UPDATES_MAX = 150;
    /**
     * Lower bound for the distance between updates; the pair is meant to be read with
     * METERS_BETWEEN_UPDATES_MAX.
     */
    public static final int METERS_BETWEEN_UPDATES_MIN = 50;

    public static final int MINUTES_IN_DEGREE = 60;
    /**
     * One arcminute of latitude is one nautical mile, so one degree spans 60 * 1852 = 111120
     * meters.
     */
    public static final int METERS_IN_ARCMINUTE = 1852;
    // Request code used when resolving a connection failure
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    public static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    // A fast frequency ceiling in milliseconds
    public static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    /**
     * Fallback map position, also used by getMainOfficeLocation.
     */
    public static final double DEFAULT_LAT = 55.7472882;
    public static final double DEFAULT_LON = 37.628604;
    public static final float DEFAULT_ZOOM = 13.0f;

}
