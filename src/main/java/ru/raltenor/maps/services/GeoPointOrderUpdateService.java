/*
 * Sends the user's location to the geo-point content provider as an update on a distance path.
 * Locations arrive as app-wide broadcasts with ACTION_UPDATE_SERVICE. The receiver registered in
 * onStart forwards them as messages to a LocationHandler on its own background thread, so they are
 * handled one at a time in arrival order. updateLocation throttles them by time and distance,
 * stores the location in GeoPointPreferences, applies the provider update and then broadcasts
 * ACTION_UPDATE_LOCATION locally. onStart must run before any update can be applied; onStop undoes
 * it.
 */
package ru.raltenor.maps.services;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;

/**
 * Служба пересчета расстояний гео-объектов
 */
public class GeoPointOrderUpdateService {
	public static String TAG = GeoPointOrderUpdateService.class.getSimpleName();

	public final static String EXTRA_FORCE = "force";
	/**
	 * Экстра для "местоположение"
	 */
	public final static String EXTRA_KEY_LOCATION = "location";

	public final static String ACTION_UPDATE_SERVICE = "ru.raltenor.action_update_service";
	public final static String ACTION_UPDATE_LOCATION = "ru.raltenor.action_update_location";

	public static final int THE_ONLY_ONE_MESSAGE_ID = 1;

	public static final int MILLIS_BETWEEN_UPDATES_MAX = 60000;
	public static final int METERS_BETWEEN_UPDATES_MAX = 150;
	public static final int METERS_BETWEEN_UPDATES_MIN = 50;

	public LocalBroadcastManager localBroadcastManager = null;
	public ContentResolver contentResolver;
	public Context context = null;

	public LocationHandler handler = null;

	public GeoPointOrderUpdateService() {
		super();

		// Each instance starts its own background-priority thread at construction, and its looper
		// runs every handleMessage call.
		HandlerThread thread = new HandlerThread("IntentService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		handler = new LocationHandler(thread.getLooper(), this);
	}

	public void onStart(Context context) {
		contentResolver = context.getContentResolver();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_SERVICE);
		// Registered on the context, not the local broadcast manager, to match the plain
		// context.sendBroadcast in startUpdateLocation.
		context.registerReceiver(receiver, intentFilter);

		this.context = context;
	}

	public void onStop() {
		// The fields are nulled here, so an updateLocation still queued afterwards returns early
		// on the null context.
		context.unregisterReceiver(receiver);

		contentResolver = null;
		localBroadcastManager = null;
		context = null;
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every intent gets the same message id and is only queued here; the work happens on
			// the handler thread.
			Message rm = handler.obtainMessage(THE_ONLY_ONE_MESSAGE_ID);
			rm.obj = intent;
			handler.sendMessage(rm);
		}
	};

	/**
	 * Обновить текущее местоположение
	 */
	public static void startUpdateLocation(Context context, Location location) {		
		startUpdateLocation(context, location, false);
	}
	
	/**
	 * Обновить текущее местоположение
	 * @param force без проверок на время и расстояние
	 */
	public static void startUpdateLocation(Context context, Location location, boolean force) {
		// A null location sends nothing, so callers need not check for it.
		if(location == null)
			return;

		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_SERVICE);
		intent.putExtra(EXTRA_KEY_LOCATION, location);
		intent.putExtra(EXTRA_FORCE, force);
		context.sendBroadcast(intent);
	}

	/**
	 * Обновить последнее применяемое местоположение
	 */
	public static void updateLastLocation(Context context) {
		String lastLocation = GeoPointPreferences.getLastLocation(context);
		Logger.d(TAG, "updateLastLocation: "+lastLocation);
		if (!TextUtils.isEmpty(lastLocation)) {
			// Strips the first and last characters and splits the rest on commas; a stored value
			// like [55.75,37.62] gives 55.75 and 37.62. Any other number of parts skips the
			// update.
			String latLongValues[] = lastLocation.substring(1, lastLocation.length() - 1).split(",");
			if(latLongValues.length == 2) {
				Location location = new Location("");
				location.setLatitude(Double.parseDouble(latLongValues[0]));
				location.setLongitude(Double.parseDouble(latLongValues[1]));
				// Forced, so the time and distance checks in updateLocation are bypassed.
				startUpdateLocation(context, location, true);
			}
		}
	}
	
	/**
	 * Посчитать дистанцию до местоположения
	 */
	public final int computeDistance(float[] results, Gson gson, String from, String to) {
		if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
			// Identical JSON strings return 0 without parsing or touching results.
			if (from.equals(to)) {
				return 0;
			}
			// Each string is a JSON array read as {latitude, longitude}. results needs at least
			// one element, where distanceBetween writes the distance in meters.
			double[] center = gson.fromJson(from, double[].class);
			double[] current = gson.fromJson(to, double[].class);
			Location.distanceBetween(center[0], center[1],
					current[0], current[1], results);
			// Truncated to whole meters, so 149.9 m gives 149.
			return (int) results[0];
		} else {
			// A missing side counts as infinitely far, so it passes the 50 m threshold in
			// updateLocation.
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Диспетчер события запуска процесса обработки местоположения.
	 *
	 * @param intent Параметры запуска сервиса, содержит местоположение и признак принудительного обновления.
	 */
	public final void handleLocationIntent(Intent intent) {
		if (intent.hasExtra(EXTRA_KEY_LOCATION)
				) {
			Bundle bundle = intent.getExtras();
			updateLocation((Location) bundle.get(EXTRA_KEY_LOCATION), intent.getBooleanExtra(EXTRA_FORCE, false));
		}
	}

	/**
	 * Обновление текущей широты/долготы, сортировка согласно местоположению юзера.
	 *
	 * @param location Текущее местоположение.
	 */
	public final void updateLocation(Location location, boolean force) {
		Context context = this.context;
		if (location == null || context == null) {
			return;
		}

		// The location is saved on every call, even when the throttle below skips the reorder.
		GeoPointPreferences.saveLocation(context, location);
				
		long timeStamp = System.currentTimeMillis();
		final long lastUpdate = GeoPointPreferences.getLastReorder(context);
		// Time throttle: with the last reorder at 10000 ms and now at 13000 ms the gap is 3000 <
		// 5000, so nothing more happens unless forced.
		if (force || timeStamp - lastUpdate >= 5000) {
			// The reorder time is stamped before the distance check, so a move shorter than 50 m
			// still restarts the 5-second window.
			GeoPointPreferences.setLastReorder(context, timeStamp);

			Gson gson = ParserUtils.newGson();
			String currentLocation = GeoPointPreferences.getLastLocation(context);

			double[] locationJsonStr = new double[]{
					location.getLatitude(),
					location.getLongitude()
			};
			final String locationJson = gson.toJson(locationJsonStr);

			// Проход проверок
			if (force ||
					(TextUtils.isEmpty(currentLocation) ||
							(computeDistance(new float[1], gson, currentLocation, locationJson)
									>= METERS_BETWEEN_UPDATES_MIN))) {
				// Reached when forced, when no last location is stored, or when the new point is
				// at least METERS_BETWEEN_UPDATES_MIN (50) meters from the stored one; the value
				// stored is the JSON array built above.
				GeoPointPreferences.setLastLocation(context, locationJson);

				Uri uri = DbGeoPoints.createUri(GeoPoint.class);
				Uri.Builder uriBuilder = uri.buildUpon();
				uriBuilder.appendPath("PATH_UPDATE_DISTANCE_FROM_ME");
				uri = uriBuilder.build();

				ArrayList<ContentProviderOperation> ops = new ArrayList<>();
				ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
				builder.withValue("latitude", location.getLatitude());
				builder.withValue("longitude", location.getLongitude());
				ops.add(builder.build());
				try {
					// Nothing to reorder before the points load: the stored location stays, so that
					// updateLastLocation applies it once they are loaded.
					contentResolver.applyBatch(DbGeoPoints.AUTHORITY, ops);

					Intent broadcastIntent = new Intent(ACTION_UPDATE_LOCATION);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				} catch (Exception err) {
					Logger.e(TAG, Logger.getStackTraceString(err));
					// On failure the stored last location is removed, so the next update passes
					// the empty-location check and tries again.
					GeoPointPreferences.removeLastLocation(context);
					Logger.d(TAG, "updateLastLocation finished");
				}
			}
		}
	}

	/**
	 * Обработчик фонового процесса.
	 */
	public static final class LocationHandler extends Handler {
		/**
		 * Обслуживаемый сервис.
		 */
		public final GeoPointOrderUpdateService service;

		public boolean processing = false;

		public LocationHandler(Looper looper, GeoPointOrderUpdateService service) {
			super(looper);
			this.service = service;
		}

		@Override
		public void handleMessage(Message message) {
			// processing is true only while one intent is being handled on this thread; isWorked
			// reads it.
			processing = true;
			service.handleLocationIntent((Intent) message.obj);
			processing = false;
		}

		/**
		 * Опросить состояние обработчика.
		 *
		 * @return true, если в данный момент он выполняет какой-либо процесс.
		 */
		public boolean isWorked() {
			return processing;
		}
	}
}
