package ru.raltenor.maps.ux.geopoints.detail;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.raltenor.maps.ux.geopoints.MapContainerFragment;
import ru.raltenor.utils.SystemUtils;

public class MapUtils {
    /**
     * Определение возможности использования карт.
     * Для показа карты требуется наличие функции OpenGL ES 2.0
     */
    public static boolean isSupportMap(Context context) {
        return 2 <= SystemUtils.getGLVersionFromPackageManager(context);
    }

    /**
     * The context is not used; a new map container is returned every time.
     */
    public static Fragment newGeoPointFragment(Context context) {
        return MapContainerFragment.newInstance();
    }
}
