/*
 * Supplies a per-install device identifier made of fifteen random decimal digits. It is generated
 * on first demand, stored in shared preferences under device_uid, and cached in a static field for
 * the rest of the process.
 */
package ru.raltenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;

public class IdUtils {

	private static String deviceUuid = null;

	/**
	 * Возвращает уникальный идентификатор устройства, сгенерированный самостоятельно.
	 */
	public synchronized static String getDeviceUUID(Context context) {
		// Because the method is synchronized, concurrent first calls share one generated value
		// instead of each storing its own.
		if (deviceUuid == null) {
			SharedPreferences appPrefs = context.getSharedPreferences("ru.raltenor_preferences", Context.MODE_PRIVATE);
			deviceUuid = appPrefs.getString("device_uid", null);
			if (TextUtils.isEmpty(deviceUuid)) {
				deviceUuid = generateUuid();
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("device_uid", deviceUuid);
				PrefsExchanger.commit(editor);
			}
		}
		return deviceUuid;
	}

	private static String generateUuid() {
		final StringBuffer stringBuffer = new StringBuffer();
		final Random random = new Random();
		while (stringBuffer.length() < 15) {
			stringBuffer.append(String.valueOf(random.nextInt(10)));
		}
		return stringBuffer.toString();
	}

}
