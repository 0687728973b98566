/*
 * Finds the device's most recent known position across the GPS, network and passive providers and
 * builds map intents to a destination from it. It also formats distances for display and chooses
 * an enabled location provider. getLocation relies on getLocationByProvider for each provider, and
 * createIntentToRouteMap uses getLocation to fill in the route start when a fix exists. The only
 * shared state is the lazily built default office location.
 */
package ru.raltenor.utils.location;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.math.BigDecimal;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;

public class LocationUtils {
	
	public static final String TAG = "LocationUtils";
	
    /**
     * Holds the office location once getMainOfficeLocation has built it; because the field is
     * public, whatever is assigned here is what that method returns.
     */
    public static Location mainOfficeLocation;

    public static Intent createIntentToRouteMap(
    		final Context context,
    		final String destLat, 
    		final String destLon, 
    		final String title) {
        
        Location currentLocation = LocationUtils.getLocation(context);
        
        String url = "http://maps.google.com/maps?";
        // Without a known fix the start address is left out, so the route only names the
        // destination.
        if (currentLocation != null) {
        	url += 
        			"saddr="+
        				currentLocation.getLatitude()+","+
        				currentLocation.getLongitude()+
            			"&";
        }
        url += "daddr="+destLat+","+destLon;
        
        Intent intent = new Intent(
                android.content.Intent.ACTION_VIEW, 
                Uri.parse(url));
        
        // Pins the intent to one maps activity by package and class name, then wraps it in a
        // chooser titled with the given title.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        return Intent.createChooser(intent, title);
        
    }
    
    @SuppressWarnings("unused")
	public static Intent createIntentToShowInMap(
            final String lat,
            final String lon,
            final String label,
            final String title) {

        // Puts the coordinates both in the geo URI and in the query so the label in parentheses is
        // attached to the point.
        String uri = "geo:"+lat+","+lon+"?q="+lat+","+lon+"("+label+")";
        Intent intent = new Intent(
                android.content.Intent.ACTION_VIEW, 
                Uri.parse(uri));
        
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        return Intent.createChooser(intent, title);
        
    }
    
    
    public static String formatLength(Context context, final Long length) {
        String result;
        // Both null and -1 mean an unknown length and show as "--".
        if (length == null || -1 == length) {
            result = "--";
        } else if (length <= 500) {
            result = Math.round(length) + context.getString(R.string.m);
        } else if (length < 100000) {
            result = new BigDecimal(length / 1000.0f).setScale(1, BigDecimal.ROUND_HALF_UP) + context.getString(R.string.km);
        } else if (Integer.MAX_VALUE == length) {
            result = "";
        } else {
            // Larger lengths show as whole kilometres, e.g. 100000 gives "100".
            result = new BigDecimal(length / 1000.0f).setScale(0, BigDecimal.ROUND_HALF_UP) + context.getString(R.string.km);
        }
        return result;
    }
    
    public static Location getLocationByProvider(String provider, Context context) {
    	
        Location location = null;
        try {
        	
            LocationManager locationManager =
            		(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            
            // A disabled provider yields null without asking for its last fix.
            if (!locationManager.isProviderEnabled(provider)) {
            	return null;
            }
            location = locationManager.getLastKnownLocation(provider);
        } catch (Throwable t) {
        	Logger.i("New Location Receiver", "Cannot access Provider " + provider);
        }
        return location;
    }
    
    public static Location getLocation(Context context) {
    	
        Location bestResult = getLocationByProvider(LocationManager.GPS_PROVIDER, context);
        // A fix older than five minutes (300000 ms) counts as stale and triggers a look at the
        // next provider.
        long bestTime = System.currentTimeMillis() - 300000;
        
        if (bestResult == null || bestResult.getTime() < bestTime) {
            Location lastKnownNWLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER, context);
            // The network fix replaces the GPS fix only when GPS gave nothing or the network fix
            // is newer; e.g. GPS 10 minutes old and network 2 minutes old picks network.
            if (bestResult == null || ((lastKnownNWLocation != null) &&
                    (lastKnownNWLocation.getTime() > bestResult.getTime()))) {
            	bestResult = lastKnownNWLocation;
            }
        }
        
        // The passive provider is consulted only if the result is still missing or stale, with the
        // same newer-wins rule; the returned fix can still be stale or null.
        if (bestResult == null || bestResult.getTime() < bestTime) {
            Location lastKnownPassiveLocation = getLocationByProvider(LocationManager.PASSIVE_PROVIDER, context);
            if (bestResult == null || ((lastKnownPassiveLocation != null) &&
                    (lastKnownPassiveLocation.getTime() > bestResult.getTime()))) {
            	bestResult = lastKnownPassiveLocation;
            }
        }
        
        return bestResult;
    }
    
    public static Location getMainOfficeLocation() {
        // Built on first call from the default coordinates and reused after that.
        if (mainOfficeLocation == null) {
        	mainOfficeLocation = new Location("");//провайдер передавать не нужно тоько чтоб валидный объект получить. 
        	mainOfficeLocation.setLatitude(LocationConstants.DEFAULT_LAT);
        	mainOfficeLocation.setLongitude(LocationConstants.DEFAULT_LON);
        }
        return mainOfficeLocation;
    }
    
    public static boolean isProvidersEnabled(Context context){
    	LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	boolean gps_enabled=false;
    	boolean network_enabled=false;
    	// An exception from either check is treated as that provider being disabled, so the result
    	// is true only if GPS or network reports enabled.
    	try{
    		gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	}catch(Exception ex){
    	}
    	try{
    		network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	}catch(Exception ex){
    	}
    	
    	return gps_enabled || network_enabled;
    }
    
    /**
     * Получить лучший доступный на данный момент поддерживаемый провайдер локаций.
     * @param context текущий контекст.
     * @return имя провайдера или null, если провайдеров пока нет.
     */
    public static String getBestEnabledProvider(Context context) {
    	LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	String provider = null;
    	// Asks for a coarse, low-power provider with no altitude, bearing or speed, and allows
    	// cost.
    	Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_COARSE);
        crit.setPowerRequirement(Criteria.POWER_LOW);
        crit.setAltitudeRequired(false);
        crit.setBearingRequired(false);
        crit.setSpeedRequired(false);
        crit.setCostAllowed(true);

        // The second argument restricts the choice to enabled providers, but the result is checked
        // again below.
        provider = locManager.getBestProvider(crit, true);
        // If the chosen provider is not enabled or the check throws, the method falls back to GPS,
        // then network, then passive, logging any exception.
        try {
        	if (locManager.isProviderEnabled(provider)) {
        		return provider;
        	}
        } catch (Exception e) {
        	Logger.e(TAG, Logger.getStackTraceString(e));
        }
        
        try {
        	if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        		return LocationManager.GPS_PROVIDER;
        	}
        } catch (Exception e) {
        	Logger.e(TAG, Logger.getStackTraceString(e));
        }
        
        try {
        	if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        		return LocationManager.NETWORK_PROVIDER;
        	}
        } catch (Exception e) {
        	Logger.e(TAG, Logger.getStackTraceString(e));
        }
        
        try {
        	if (locManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
        		return LocationManager.PASSIVE_PROVIDER;
        	}
        } catch (Exception e) {
        	Logger.e(TAG, Logger.getStackTraceString(e));
        }
    	
    	return null;
    }
}
