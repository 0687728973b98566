/*
 * Static location helpers: they pick a last known fix from the GPS, network and passive providers,
 * choose an enabled provider, build map intents and format distances. createIntentToRouteMap calls
 * getLocation, which asks getLocationByProvider for one provider at a time, so a route starts from
 * the freshest fix when there is one. getMainOfficeLocation keeps a single lazily built Location
 * in a static field that all callers share.
 */
package ru.raltenor.discounts.utils.location;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.math.BigDecimal;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

public class LocationUtils {

    public static final String TAG = LocationUtils.class.getSimpleName();

    /**
     * Filled lazily by getMainOfficeLocation. Every caller gets this same instance, so changing it
     * changes it for all of them.
     */
    public static Location mainOfficeLocation;

    public static Intent createIntentToRouteMap(Context context, String latitude, String longitude, String title) {
        Location curLocation = getLocation(context);
        StringBuilder sb = new StringBuilder("http://maps.google.com/maps?");
        // The start point is added only when some provider has a fix. Without one the URL carries
        // only daddr; with one it reads like maps?saddr=55.1,37.2&daddr=<lat>,<lon>.
        if (curLocation != null)
            sb.append("saddr=").append(curLocation.getLatitude()).append(",").append(curLocation.getLongitude()).append("&");
        sb.append("daddr=").append(latitude).append(",").append(longitude);
        String intentString = sb.toString();

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(intentString));
        // Pins the view intent to the maps activity by package and class name, and the chooser
        // below wraps it under the given title.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        return Intent.createChooser(intent, title);
    }

    public static Intent createIntentToShowInMap(String latitude, String longitude, String markTitle, String intentTitle) {
        // The coordinates appear twice, once as the geo point and again in q, where the text in
        // parentheses is the marker label.
        String intentString = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + markTitle + ")";

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(intentString));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

        return Intent.createChooser(intent, intentTitle);
    }

    /**
     * Converts a distance in metres to text. Null or -1 give "--". Up to 500 it shows whole metres
     * plus the R.string.m suffix, e.g. 420 gives "420". Below 100000 it shows kilometres with one
     * decimal, e.g. 1234 becomes "1.2" km and 750 becomes "0.8" km. From 100000 on it shows whole
     * kilometres, e.g. 123456 becomes "123" km.
     */
    public static String formatLength(Context context, Long length) {
        String result = "";
        if (length == null || -1 == length) {
            result = "--";
        } else if (length <= 500) {
            result = Math.round(length.floatValue()) + context.getString(R.string.m);
        } else if (length < 100000L) {
            // The float quotient goes through BigDecimal so it rounds half up to one decimal, e.g.
            // 99999 gives 99.999 and then "100.0" km.
            result = new BigDecimal(length.longValue() / 1000f).setScale(1, BigDecimal.ROUND_HALF_UP) + context.getString(R.string.km);
        } else {
            // Integer.MAX_VALUE returns an empty string instead of a kilometre figure.
            if (Integer.MAX_VALUE == length)
                result = "";
            else
                result = new BigDecimal(length.longValue() / 1000f).setScale(0, BigDecimal.ROUND_HALF_UP) + context.getString(R.string.km);
        }

        return result;
    }

    /**
     * Asks for a coarse, low-power, enabled-only provider that needs no altitude, bearing or speed
     * and may cost money. Each enabled check runs inside its own try, so a failed or negative
     * check falls through to GPS, then network, then passive. It returns null when none of them is
     * enabled.
     */
    public static String getBestEnabledProvider(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        String providerString = locationManager.getBestProvider(criteria, true);
        try {
            if (locationManager.isProviderEnabled(providerString))
                return providerString;
        } catch (Exception e) {
            Logger.e(TAG, Logger.getStackTraceString(e));
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                return LocationManager.GPS_PROVIDER;
        } catch (Exception e) {
            Logger.e(TAG, Logger.getStackTraceString(e));
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                return LocationManager.NETWORK_PROVIDER;
        } catch (Exception e) {
            Logger.e(TAG, Logger.getStackTraceString(e));
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
                return LocationManager.PASSIVE_PROVIDER;
        } catch (Exception e) {
            Logger.e(TAG, Logger.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Starts from the GPS fix. If there is none, or it is older than five minutes (300000 ms), it
     * asks the network provider, then the passive one, and keeps the newer fix each time. For
     * example, with GPS 10 min old and network 2 min old, network wins and the passive provider is
     * never asked. The result may still be stale, or null.
     */
    public static Location getLocation(Context ctx) {
        Location resLoc = getLocationByProvider(LocationManager.GPS_PROVIDER, ctx);

        long curTime = System.currentTimeMillis();

        if (resLoc == null || resLoc.getTime() < curTime - 5 * 60 * 1000) {
            Location temp = getLocationByProvider(LocationManager.NETWORK_PROVIDER, ctx);
            // temp replaces resLoc only if there was no fix yet or temp is strictly newer. A null
            // temp never replaces an existing fix.
            resLoc = (resLoc == null || (temp != null && temp.getTime() > resLoc.getTime())) ? temp : resLoc;
        }
        if (resLoc == null || resLoc.getTime() < curTime - 5 * 60 * 1000) {
            Location temp = getLocationByProvider(LocationManager.PASSIVE_PROVIDER, ctx);
            resLoc = (resLoc == null || (temp != null && temp.getTime() > resLoc.getTime())) ? temp : resLoc;
        }
        return resLoc;
    }

    /**
     * A disabled provider returns null. Any Throwable, such as a missing location permission, is
     * logged at info level and also returns null, so callers never see an exception.
     */
    public static Location getLocationByProvider(String provider, Context ctx) {
        try {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(provider))
                return null;
            return locationManager.getLastKnownLocation(provider);
        } catch (Throwable e) {
            Logger.i("New Location Receiver", "Cannot access Provider " + provider);
        }
        return null;
    }

    public static Location getMainOfficeLocation() {
        // Built on the first call only; later calls return the cached object.
        if (mainOfficeLocation == null) {
            mainOfficeLocation = new Location("");
            mainOfficeLocation.setLatitude(55.7472882);
            mainOfficeLocation.setLongitude(37.628604);
        }
        return mainOfficeLocation;
    }

    /**
     * Проверяет, включен ли хотя бы один поставщик GPS или Сети
     *
     * @return true, если включен хотя бы один поставщик данных о местоположении
     */
    public static boolean isProvidersEnabled(Context context){
        // Only GPS and network are counted. Each check has its own try, so an exception on one
        // leaves that flag false without skipping the other.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ignored) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ignored) {
        }

        return (networkEnabled || gpsEnabled);
    }
}
