/*
 * Chooses the map container when the device reports OpenGL ES 2 or higher, and otherwise the list
 * alone.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import androidx.fragment.app.Fragment;

import ru.raltenor.utils.SystemUtils;

public class MapFragmentRoute {

	public static Fragment newGeoPointFragment(Context context) {
		if(SystemUtils.getGLVersionFromPackageManager(context) < 2)
			return GeoPointsListFragment.newInstance();
		else
			return MapContainerFragment.newInstance();
	}
}
