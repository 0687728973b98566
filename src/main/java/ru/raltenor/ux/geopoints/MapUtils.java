package ru.raltenor.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.utils.SystemUtils;

public class MapUtils {

	/**
	 * A phone layout always gets the phone list. A two-pane layout gets the map container when the
	 * device reports an OpenGL version of 2 or higher, and GLSupportContainerFragment otherwise.
	 */
	public static Fragment newGeoPointFragment(Activity context) {
		boolean isDoubleFragment = context.getResources().getBoolean(R.bool.show_double_map_container);

		return !isDoubleFragment ? PhoneGeoPointsListFragment.newInstance()//
				: isSupportMap(context) ? MapContainerFragment.newInstance()//
						: GLSupportContainerFragment.newInstance();
	}

	public static boolean isSupportMap(Context context) {
		return 2 <= SystemUtils.getGLVersionFromPackageManager(context);
	}
}
