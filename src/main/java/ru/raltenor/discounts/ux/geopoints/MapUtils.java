package ru.raltenor.discounts.ux.geopoints;

import android.content.Context;

import ru.raltenor.discounts.utils.SystemUtils;

public class MapUtils {

	/**
	 * Определение возможности использования карт.
	 * Для показа карты требуется наличие функции OpenGL ES 2.0
	 */
	public static boolean isSupportMap(Context context) {
		return 2 <= SystemUtils.getGLVersionFromPackageManager(context);
	}
}
