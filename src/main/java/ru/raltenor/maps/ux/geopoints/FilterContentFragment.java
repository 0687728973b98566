/*
 * Contract for a filter screen: it accepts and returns its geo point options and reports whether
 * it is still loading.
 */
package ru.raltenor.maps.ux.geopoints;

import ru.raltenor.utils.preferences.PrefsOptions;

public interface FilterContentFragment {

    void setGeoPointOptions(PrefsOptions.GeoPointOptions geoPointOptions);

    PrefsOptions.GeoPointOptions getGeoPointOptions();

    boolean isLoading();
}
