/*
 * Orders markers by straight-line distance from a fixed location, nearest first; with a null
 * location every pair compares as equal, so a stable sort keeps the input order.
 */
package ru.raltenor.ux.geopoints;

import android.location.Location;

import com.androidmapsextensions.Marker;

import java.util.Comparator;

public class MarkerComparator implements Comparator<Marker> {
	private float[] distances = new float[1];

	private Location location;

	public MarkerComparator(Location location) {
		this.location = location;
	}

	@Override
	public int compare(Marker lhs, Marker rhs) {
		int result;
		if(location == null)
			result = 0;
		else {
			Location.distanceBetween(//
					location.getLatitude(), location.getLongitude(), //
					lhs.getPosition().latitude, lhs.getPosition().longitude, distances);

			// The value is boxed right away because the next distanceBetween call overwrites
			// distances[0].
			Float lDistance = distances[0];

			Location.distanceBetween(//
					location.getLatitude(), location.getLongitude(), //
					rhs.getPosition().latitude, rhs.getPosition().longitude, distances);

			Float rDistance = distances[0];

			result = lDistance.compareTo(rDistance);
		}

		return result;
	}

}
