package ru.raltenor.maps.ux.geopoints.list;

/**
 * Kind of a geo point; the name is what the geoPointType column of GeoPoint stores.
 */
public enum GeoPointType {
    ATM,
    OFFICE
}
