/*
 * Lazily builds and caches map marker icons from drawable resources, one field per icon kind. Each
 * getter creates its descriptor through BitmapDescriptorFactory on its first call and returns that
 * same object afterwards, so repeated marker creation reuses one descriptor per icon.
 */
package ru.raltenor.maps.ux.geopoints.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import ru.raltenor.maps.R;

public class BitmapDescriptorHelper {

    /**
     * These public cache fields stay null until the matching getter has run, so code that reads a
     * field directly can see null where the getter would not.
     */
    public BitmapDescriptor officeBitmapDescriptor;
    public BitmapDescriptor atmBitmapDescriptor;
    public BitmapDescriptor cacheInBitmapDescriptor;
    public BitmapDescriptor blueOrangeBitmapDescriptor;
    public BitmapDescriptor greenOrangeBitmapDescriptor;

    /**
     * The null check is the only sign that the icon is not built yet; every getter below follows
     * the same create-once pattern.
     */
    public BitmapDescriptor getAtmBitmapDescriptor() {
        if (atmBitmapDescriptor == null)
            atmBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_pin_atm);
        return atmBitmapDescriptor;
    }

    public BitmapDescriptor getBlueOrangeBitmapDescriptor() {
        if (blueOrangeBitmapDescriptor == null)
            blueOrangeBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_atm_marker_blue_orange);
        return blueOrangeBitmapDescriptor;
    }

    public BitmapDescriptor getCacheInBitmapDescriptor() {
        if (cacheInBitmapDescriptor == null)
            cacheInBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_pin_money);
        return cacheInBitmapDescriptor;
    }

    public BitmapDescriptor getGreenOrangeBitmapDescriptor() {
        if (greenOrangeBitmapDescriptor == null)
            greenOrangeBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_atm_marker_green_orange);
        return greenOrangeBitmapDescriptor;
    }

    public BitmapDescriptor getOfficeBitmapDescriptor() {
        if (officeBitmapDescriptor == null)
            officeBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_pin_office);
        return officeBitmapDescriptor;
    }
}
