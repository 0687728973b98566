/*
 * Holds the five filter flags for searching offices and ATMs as public mutable fields. The
 * no-argument constructor shows every kind of point and drops the open-now limits. The copy
 * constructor lets a caller keep a snapshot and later compare it with equals or
 * isEqualGeoPointOptions.
 */
package ru.raltenor.utils;

/**
 * Объект для хранения критериев поиска банкоматов и оффисов.
 */
public final class GeoPointOptions {

    public boolean offices;
    public boolean atms;
    public boolean atmsWithCachIn;

    public boolean officesIsOpen;
    public boolean atmsIsOpen;

    public GeoPointOptions() {
        offices = true;
        atms = true;
        atmsWithCachIn = true;

        officesIsOpen = false;
        atmsIsOpen = false;
    }

    /**
     * Passing null throws NullPointerException on the first field read.
     */
    public GeoPointOptions(GeoPointOptions options) {
        offices = options.offices;
        atms = options.atms;
        atmsWithCachIn = options.atmsWithCachIn;

        officesIsOpen = options.officesIsOpen;
        atmsIsOpen = options.atmsIsOpen;
    }

    @Override
    public boolean equals(Object object) {
        boolean equally = false;
        if (isGeoPointOptions(object)) {
            GeoPointOptions options = (GeoPointOptions) object;
            equally = (offices == options.offices
                    && atms == options.atms
                    && atmsWithCachIn == options.atmsWithCachIn
                    && officesIsOpen == options.officesIsOpen
                    && atmsIsOpen == options.atmsIsOpen);
        }
        return equally;
    }

    private boolean isGeoPointOptions(Object object) {
        return object == null ? false : object instanceof GeoPointOptions;
    }

    /**
     * Returns false when either side is null, even when both are, so two absent option sets never
     * match.
     */
    public static boolean isEqualGeoPointOptions(GeoPointOptions options1, GeoPointOptions options2) {
        return options1 == null || options2 == null ? false : options1.equals(options2);
    }

}
