/*
 * Abstract distance helper: subclasses supply latitude and longitude as strings, and getLength
 * measures from a given Location to that point.
 */
package ru.raltenor.io.resp;

import android.location.Location;
import android.text.TextUtils;

public abstract class LengthCalculator {

    public abstract String getLatitude();

    public abstract String getLongitude();

    /**
     * Returns -1 when srcLocation is null or either coordinate string is null or empty. A
     * non-numeric coordinate makes Double.parseDouble throw NumberFormatException.
     */
    public long getLength(Location srcLocation) {
        if (srcLocation != null && !TextUtils.isEmpty(getLatitude()) && !TextUtils.isEmpty(getLongitude())) {
            float[] results = new float[1];
            Location.distanceBetween(srcLocation.getLatitude(), srcLocation.getLongitude(), Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()), results);
            // distanceBetween writes metres into results[0]; the cast drops the fraction, so
            // 1234.9 becomes 1234.
            return (long) results[0];
        }
        return -1;
    }

}
