/*
 * Refreshes the busy/free status of the ATMs and offices in the geo-point table, once on request
 * or periodically on a timer. Control arrives as broadcasts whose action string is
 * EXTRA_SERVICE_ACTION, which the receiver registered in onStart passes to onHandleIntent. Their
 * int extra starts or stops the reference-counted timer, or runs one update on an AsyncTask. An
 * update reads ATM and office ids from the content provider and hands them to two presenters,
 * whose finish callbacks store update times and set the done flags. Start, finish and error go out
 * as local broadcasts; onStart must precede all this, and onStop clears the shared fields.
 */
package ru.raltenor.maps.services;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ux.geopoints.AtmStatusPresenter;
import ru.raltenor.maps.ux.geopoints.GeoPointUpdateStatusServiceView;
import ru.raltenor.maps.ux.geopoints.GeoPointsStatusDataService;
import ru.raltenor.maps.ux.geopoints.OfficeStatusPresenter;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;
import ru.raltenor.utils.Logger;

/**
 * Служба обновления статусов (занятый/свободно) объектов
 */
public class GeoPointStatusUpdateService implements LoaderAccess, GeoPointUpdateStatusServiceView {
    public static final String TAG = GeoPointStatusUpdateService.class.getSimpleName();
    /* Task update delay 5 mins */
    public static final int TASK_UPDATE_DELAY = 5 * 60 * 1000;

    public static final String EXTRA_SERVICE_ACTION = "extra_service_action";

    public static final int ACTION_START_WATCH = 1;
    public static final int ACTION_STOP_WATCH = 2;
    public static final int ACTION_STOP_WATCH_ALL = 4;
    public static final int ACTION_UPDATE = 8;

    /**
     * Count of startWatch requests not yet matched by stopWatch; the timer is kept while it stays
     * above zero.
     */
    public int watchCount = 0;
    /**
     * Set for the length of updateStatusOnce, and a call that finds it set returns without
     * querying. It is volatile because the timer thread and AsyncTask threads both read it.
     */
    public volatile boolean updating = false;

    public Timer timer;

    /**
     * Both are reset to false by updateGeoPointStatus before the presenters run and set to true by
     * the matching await method; the finish broadcast needs both to be true.
     */
    public boolean atmDone = false;
    public boolean officeDone = false;

    public AtmStatusPresenter atmPresenter;
    public OfficeStatusPresenter officePresenter;
    /**
     * Идентификаторы банкоматов и офисов из локальной базы.
     */
    public ArrayList<String> atmIds;
    public ArrayList<String> officeIds;

    public Handler mainHandler;
    public ContentResolver contentResolver = null;
    public LocalBroadcastManager localBroadcastManager = null;
    public Context context = null;

    /**
     * Действие сервиса: сбой.
     */
    public static final String BROADCAST_ACTION_UPDATE_STATUS_ERROR = "action_update_status_error";
    /**
     * Действие сервиса: начало работы. Вместе с ним может не прийти броадкаст финиша, если список гео-объектов окажется пустым.
     */
    public static final String BROADCAST_ACTION_UPDATE_STATUS_START = "action_update_status_start";
    /**
     * Действие сервиса: конец работы.
     */
    public static final String BROADCAST_ACTION_UPDATE_STATUS_FINISH = "action_update_status_finish";

    /**
     * Получение менеджера лоадеров. В данном случае - отсутствует.
     *
     * @return null - лоадеры не используются.
     */
    @Override
    public LoaderManager accessLoaderManager() {
        return null;
    }

    /**
     * Получение основного хэндлера
     *
     * @return Обработчик.
     */
    public final Handler getMainHandler() {
        // Created on first use and bound to the main looper, so tasks handed to post run on the UI
        // thread.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Создание интента с заданным экшеном.
     * Удобно использовать, когда само действие не требует дополнительных параметров.
     *
     * @param action Экшен.
     * @return Полученный интент.
     */
    public final Intent createActionIntent(String action) {
        return buildIntent(action, null);
    }

    /**
     * Создание интента.
     *
     * @param action Экшен.
     * @param extras Экстра-параметры, можно null.
     * @return Полученный интент.
     */
    public final Intent buildIntent(String action, Bundle extras) {
        final Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Ожидание окончания обновления данных для списка ATM.
     */
    public final void awaitAtmUpdate() {
        int counter = 0;
        // Polls the stored ATM update time at most 10 times with a short sleep, then marks the ATM
        // part done whether or not the time became positive. An interrupt is only logged, and the
        // loop goes on.
        while (GeoPointPreferences.getAtmUpdateTimeSync(getContext()) <= 0L
                && counter < 10) {
            counter++;
            try {
                TimeUnit.MICROSECONDS.sleep(10);
            } catch (InterruptedException e) {
                Logger.e(e);
            }
        }
        atmDone = true;
        broadcastFinishIfDone();
    }

    /**
     * Ожидание окончания  обновления данных для списка Office.
     */
    public final void awaitOfficeUpdate() {
        int counter = 0;
        while (GeoPointPreferences.getOfficeUpdateTimeSync(getContext()) <= 0L
                && counter < 10) {
            counter++;
            try {
                TimeUnit.MICROSECONDS.sleep(10);
            } catch (InterruptedException e) {
                Logger.e(e);
            }
        }
        officeDone = true;
        broadcastFinishIfDone();
    }

    /**
     * Отправка широковещательного интента об окончании обработки,
     * если завершены обновления и банкоматов, и офисов.
     */
    public final void broadcastFinishIfDone() {
        Logger.i(TAG, "onSendUpdateStatusFinish " + atmDone + " - " + officeDone);
        // Whichever of the two await methods runs second sends the finish broadcast; after onStop
        // nothing is sent because the broadcast manager is null.
        if (atmDone && officeDone) {
            if (localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(createActionIntent(BROADCAST_ACTION_UPDATE_STATUS_FINISH));
            }
        }
    }

    /**
     * Отправка широковещательного интента о начале обработки.
     */
    public final void broadcastStart() {
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(createActionIntent(BROADCAST_ACTION_UPDATE_STATUS_START));
        }
    }

    /**
     * Отправка широковещательного интента об ошибке обработки.
     *
     * @param extras Экстра-параметры, можно null.
     */
    public final void broadcastError(Bundle extras) {
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(buildIntent(BROADCAST_ACTION_UPDATE_STATUS_ERROR, extras));
        }
    }

    /**
     * Однократно запустить обновление статусов объектов.
     */
    public static void forceUpdateStatus(Context context) {
        // The action string equals EXTRA_SERVICE_ACTION, which matches the receiver filter set in
        // onStart, and setPackage keeps delivery inside this app. The int extra under the same key
        // selects ACTION_UPDATE. An instance that has not run onStart does not receive it.
        final Intent intent = new Intent(EXTRA_SERVICE_ACTION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_UPDATE);
        context.sendBroadcast(intent);
    }

    /**
     * Wraps updateGeoPointStatus and clears the flag in finally, so a failed update does not block
     * later ones.
     */
    public final void updateStatusOnce() {
        if (!updating) {
            updating = true;
            try {
                updateGeoPointStatus();
            } finally {
                updating = false;
            }
        }
    }

    /**
     * Принудительно, немедленно остановить службу обновлений.
     */
    public static void forceStopWatch(Context context) {
        final Intent intent = new Intent(EXTRA_SERVICE_ACTION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_STOP_WATCH_ALL);
        context.sendBroadcast(intent);
    }

    /**
     * Старт обновлений статусов гео-точек.
     *
     * @param context Контекст.
     */
    public void startWatch(Context context) {
        // Dispatches directly in the calling thread rather than through a broadcast; context only
        // fills the intent's component, which onHandleIntent ignores.
        final Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_START_WATCH);
        onHandleIntent(intent);
    }

    /**
     * Остановка обновлений статусов гео-точек.
     *
     * @param context Контекст.
     */
    public void stopWatch(Context context) {
        final Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_STOP_WATCH);
        onHandleIntent(intent);
    }

    public final void startUpdateAsync() {
        Logger.d(TAG, "Start update: " + watchCount);

        // Runs the update off the calling thread; the timer path calls triggerUpdate on the
        // timer's own daemon thread instead.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                triggerUpdate(GeoPointStatusUpdateService.this);
                return null;
            }
        }.execute();
    }

    public static void triggerUpdate(GeoPointStatusUpdateService updateService) {
        updateService.updateStatusOnce();
    }

    public final void startTimer() {
        Logger.d(TAG, "Start watch: " + watchCount);
        watchCount++;
        // Further startWatch calls only raise the count and reuse the existing timer. With no
        // context set the count still rises, but no timer is made.
        if (timer == null && context != null) {
            timer = new Timer(true);

            // The first run is due five minutes after the older of the two stored update times. If
            // the older one was two minutes ago, initDelay is 300000 - 120000 = 180000 ms. If
            // either time is 0 or more than five minutes old, the result is not positive and is
            // clamped to 0, so the first run starts at once.
            long initDelay = Math.min(GeoPointPreferences.getOfficeUpdateTimeSync(getContext()),
                    GeoPointPreferences.getAtmUpdateTimeSync(getContext()))
                    + TASK_UPDATE_DELAY - System.currentTimeMillis();
            initDelay = Math.max(0, initDelay);

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    triggerUpdate(GeoPointStatusUpdateService.this);
                }
            }, initDelay, TASK_UPDATE_DELAY);
            Logger.d(TAG, "Create timer: " + timer);
        }
    }

    public final void stopTimer(boolean flush) {
        Logger.d(TAG, "Stop watch: " + watchCount + " force: " + flush + " timer: " + timer);

        // flush (ACTION_STOP_WATCH_ALL) drops every outstanding watch at once, and a plain stop
        // never takes the count below zero. Two startWatch calls and one stopWatch leave the timer
        // running; the second stopWatch cancels it.
        if (flush) {
            watchCount = 0;
        } else {
            if (watchCount > 0) {
                watchCount--;
            }
        }

        if (watchCount == 0) {
            if (timer != null) {
                Logger.d(TAG, "Destroy timer: " + timer);
                timer.cancel();
                timer = null;
            }
        }
    }

    public final void updateGeoPointStatus() {
        Logger.d(TAG, "Update geo point status");
        if (contentResolver == null) {
            return;
        }
        broadcastStart();

        Uri uri = DbGeoPoints.createUri(GeoPoint.class);
        // Queries every row of the geo-point table. An empty result skips the id lists, the
        // done-flag reset and the finish broadcast, so only the start broadcast is sent.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                atmIds = new ArrayList<>();
                officeIds = new ArrayList<>();

                if (null != cursor && cursor.moveToFirst()) {

                    // Column indexes are looked up once by name and reused for every row.
                    int columnIndex = cursor.getColumnIndex("geoPointType");
                    int indexAtmId = cursor.getColumnIndex("atm_id");
                    int indexOfficeId = cursor.getColumnIndex("office_id");

                    do {
                        String type = cursor.getString(columnIndex);
                        // Type names are compared with the GeoPointType names ignoring case; rows
                        // of any other type are skipped.
                        if (GeoPointType.ATM.name().equalsIgnoreCase(type)) {
                            atmIds.add(cursor.getString(indexAtmId));
                        } else if (GeoPointType.OFFICE.name().equalsIgnoreCase(type)) {
                            officeIds.add(cursor.getString(indexOfficeId));
                        }
                    } while (cursor.moveToNext());
                }

                // The cursor is closed before the presenters run; the finally block closes it only
                // if this point was not reached.
                if (cursor != null) {
                    cursor.close();
                }
                atmDone = false;
                officeDone = false;

                updateAtmStatuses(atmIds);
                updateOfficeStatuses(officeIds);
                // Sends the finish broadcast only if both done flags are already true here, that
                // is, both presenters reported finishing before returning. Otherwise their
                // callbacks send it later through the await methods.
                broadcastFinishIfDone();
            }
        } catch (Exception ex) {
            // Any failure during the query or the presenter calls is only logged; no error
            // broadcast is sent from here.
            Logger.e(ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public final void updateAtmStatuses(ArrayList<String> ids) {
        getAtmPresenter().updateAtmStatus(ids);
    }

    public final void updateOfficeStatuses(ArrayList<String> ids) {
        getOfficePresenter().updateOfficesStatus(ids);
    }

    public AtmStatusPresenter getAtmPresenter() {
        // A presenter that reports itself released is replaced by a new one over a fresh
        // GeoPointsStatusDataService, with this object as its view.
        if (atmPresenter == null || atmPresenter.isReleased()) {
            atmPresenter = new AtmStatusPresenter(new GeoPointsStatusDataService(this), this);
        }
        return atmPresenter;
    }

    public OfficeStatusPresenter getOfficePresenter() {
        if (officePresenter == null || officePresenter.isReleased()) {
            officePresenter = new OfficeStatusPresenter(new GeoPointsStatusDataService(this), this);
        }
        return officePresenter;
    }

    /**
     * Диспетчер события.
     *
     * @param intent Параметры запуска сервиса.
     */
    public void onHandleIntent(Intent intent) {
        // Intents without the int extra read -1 and, like any other unlisted value, do nothing.
        int action = intent.getIntExtra(EXTRA_SERVICE_ACTION, -1);

        switch (action) {
            case ACTION_START_WATCH:
                startTimer();
                break;
            case ACTION_STOP_WATCH:
                stopTimer(false);
                break;
            case ACTION_STOP_WATCH_ALL:
                stopTimer(true);
                break;
            case ACTION_UPDATE:
                startUpdateAsync();
                break;
        }
    }

    public void onStart(Context context) {
        contentResolver = context.getContentResolver();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Registered on the context, not the local broadcast manager, so it receives the app-wide
        // broadcasts from forceUpdateStatus and forceStopWatch.
        context.registerReceiver(receiver, new IntentFilter(EXTRA_SERVICE_ACTION));

        this.context = context;
        // The presenters are created here if needed and started only after the context is set.
        getAtmPresenter().onStart();
        getOfficePresenter().onStart();
    }

    public void onStop() {
        // With contentResolver null, a later timer tick or update returns before querying. The
        // timer keeps running until stopTimer brings the count to zero.
        context.unregisterReceiver(receiver);
        contentResolver = null;
        localBroadcastManager = null;
        context = null;
        getAtmPresenter().onStop();
        getOfficePresenter().onStop();
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHandleIntent(intent);
        }
    };

    @Override
    public void onUpdateAtmStatusFinish(GeoPoint geoPoint) {
        // Callbacks that arrive after onStop find no context and are ignored. Otherwise the
        // current time is stored as the ATM update time, which also feeds the next timer start
        // delay.
        if (getContext() != null) {
            GeoPointPreferences.setAtmUpdateTime(getContext(), System.currentTimeMillis());
            awaitAtmUpdate();
        }
    }

    @Override
    public void onUpdateOfficeStatusFinish(GeoPoint geoPoint) {
        if (getContext() != null) {
            GeoPointPreferences.setOfficeUpdateTime(getContext(), System.currentTimeMillis());
            awaitOfficeUpdate();
        }
    }

    @Override
    @Nullable
    public Context getContext() {
        return context;
    }

    @Override
    public void onStartProgress() {
    }

    @Override
    public void onStopProgress() {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Выполнить заданное действие в потоке пользовательского интерфейса.
     */
    @Override
    public void post(Runnable task) {
        getMainHandler().post(task);
    }

    @Override
    public void onError(ReasonException ex) {
        // The exception message is passed under Intent.EXTRA_TEXT in the extras of the error
        // broadcast.
        Bundle extras = new Bundle();
        extras.putString(Intent.EXTRA_TEXT, ex.getMessage());
        broadcastError(extras);
    }

    @Override
    public void onFinish() {
    }
}
