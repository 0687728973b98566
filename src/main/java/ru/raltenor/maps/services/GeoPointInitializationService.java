/*
 * Clears locally stored geo-point data when InitializationPreferences reports that an update is
 * needed, then announces completion by local broadcast. startInitialization stores the context
 * through onStart and passes a start intent straight to onHandleIntent. That method either reports
 * completion at once or starts a background thread that first clears the tables and preferences.
 * Completion writes VERSION and broadcasts ACTION_GEO_POINT_INIT_BROADCAST with
 * EXTRA_INIT_COMPLETE set to true.
 */
package ru.raltenor.maps.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.preferences.InitializationPreferences;
import ru.raltenor.maps.services.handlers.impl.ObjectsHandler;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;

/**
 * Инициализация гео-точек. Очищает таблицы и сохранённое состояние, если версия инициализации устарела.
 */
public class GeoPointInitializationService  {
	public static final String TAG = GeoPointInitializationService.class.getSimpleName();

	/**
	 * Written as the initialization version by notifyInitComplete on every completed run,
	 * including runs where no clearing was needed.
	 */
	public static final int VERSION = 9;

	/**
	 * Действие сервиса: старт.
	 */
	public static final int ACTION_START_INITIALIZATION = 1;

	/**
	 * Идентификатор экшена: сбой обработки.
	 */
	public static final String EXTRA_ERROR = "EXTRA_ERROR";
	/**
	 * Идентификатор экшена: строка сообщения.
	 */
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	/**
	 * Идентификатор экшена: признак завершения инициализации.
	 */
	public static final String EXTRA_INIT_COMPLETE = "EXTRA_INIT_COMPLETE";

	/*
	 * Внутренние экстры/идентификаторы.
	 */
	public static final String EXTRA_SERVICE_ACTION = "EXTRA_SERVICE_ACTION";

	/**
	 * True from the moment runInitializationAsync is called until its thread ends, even if
	 * clearing throws, so start requests during a run do not start a second thread.
	 */
	public boolean initializing = false;

	/**
	 * Флаг отмены сервиса.
	 */
	public boolean cancelled = false;

	public static final String ACTION_GEO_POINT_INIT_BROADCAST = "ACTION_GEO_POINT_INIT_BROADCAST";

	public Context context;

	public GeoPointInitializationService() {
		super();
		ParserUtils.newGson();
		context = null;
	}

	/**
	 * Обработка действия сервиса. Если требуется обновление, запускает очистку в отдельном потоке,
	 * иначе сразу сообщает о завершении инициализации.
	 *
	 * @param intent Параметры запуска сервиса.
	 */
	public void onHandleIntent(Intent intent) {
		int action = intent.getIntExtra(EXTRA_SERVICE_ACTION, -1);

		switch (action) {
			case ACTION_START_INITIALIZATION:
				if (InitializationPreferences.isNeedUpdate(context)) {
					// While a run is in progress nothing is broadcast here; the running thread
					// sends the completion broadcast itself.
					if (!initializing) {
						runInitializationAsync();
					}
				} else {
					notifyInitComplete();
				}
				break;
		}
	}

	public final void runInitializationAsync() {
		initializing = true;

		new Thread(() -> {
			try {
				clearCachedData();
				notifyInitComplete();
			} finally {
				initializing = false;
			}
		}).start();
	}

	/**
	 * Собственно очистка данных.
	 */
	public final void clearCachedData() {
		// Local copy, so onStop clearing the field mid-run does not change the context used below.
		final Context context = this.context;
		if (cancelled || context == null) {
			return;
		}

		ObjectsHandler dbHandler = new ObjectsHandler();
		dbHandler.setContext(context);
		dbHandler.setDisableDelete(true);
		dbHandler.clearAllTables();

		GeoPointPreferences.removeAtmUpdateTime(context);
		GeoPointPreferences.removeOfficeUpdateTime(context);
		GeoPointPreferences.removeLastLocation(context);
		GeoPointPreferences.removeLastReorder(context);
		GeoPointPreferences.removeGeoPointsServerUpdateTime(context);
		
		// Asks the status service for a one-off update through a package-limited broadcast, then
		// calls updateLastLocation, which sends a forced reorder only if a last location is still
		// stored.
		GeoPointStatusUpdateService.forceUpdateStatus(context);
		GeoPointOrderUpdateService.updateLastLocation(context);
		System.gc();
	}

	/**
	 * Результат обработки: уведомление для всех.
	 */
	public final void notifyInitComplete() {
		// The version is stored before the broadcast goes out, so receivers already find it
		// recorded.
		InitializationPreferences.setInitizalizationVersion(context, VERSION);
		
		Intent intent = new Intent(ACTION_GEO_POINT_INIT_BROADCAST);
		intent.putExtra(EXTRA_INIT_COMPLETE, true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Старт очистки в отдельном потоке.
	 *
	 * @param context Контекст реализации.
	 */
	public void startInitialization(Context context) {
		onStart(context);
		Intent intent = new Intent(context, GeoPointInitializationService.class);
		intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_START_INITIALIZATION);
		// Handled synchronously in the caller's thread; the intent's target class plays no part in
		// dispatch.
		onHandleIntent(intent);
	}

	public void onStart(Context context) {
		context.getContentResolver();
		LocalBroadcastManager.getInstance(context);
		this.context = context;
	}

	public void onStop() {
		// After this, clearCachedData returns without clearing; a run already past its context
		// check keeps using its local copy.
		context = null;
	}
}
