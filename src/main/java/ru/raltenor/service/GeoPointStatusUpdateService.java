/*
 * Refreshes ATM and office statuses from remote requests and reports progress through local
 * broadcasts. Callers send it start-service intents holding an action code. startWatch and
 * stopWatch keep a reference count that keeps a daemon Timer running an update every two minutes;
 * forceUpdateStatus runs one update on an AsyncTask. Each update sends the start broadcast,
 * requests ATM status, then requests office status from the ATM reply's callback. It waits up to
 * 120 seconds on a latch of two for both replies before sending the update broadcast. When the ATM
 * request fails, the ATM request is retried once after the office request.
 */
package ru.raltenor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.raltenor.utils.Logger;
import ru.raltenor.utils.PrefsMain;

public class GeoPointStatusUpdateService extends Service {

    private static final String TAG = GeoPointStatusUpdateService.class.getSimpleName();

    public static final String BROADCAST_ACTION_UPDATE_STATUS =
            "action_update_status";

    public static final String BROADCAST_ACTION_UPDATE_STATUS_START =
            "action_update_status_start";

    public static final String BROADCAST_ACTION_UPDATE_STATUS_ERROR =
            "action_update_status_error";

    public static final String BROADCAST_ACTION_UPDATE_STATUS_FINISH =
            "action_update_status_finish";


    /**
     * Holds one of the action codes below; an intent without it reads as -1, which matches no case
     * and is ignored.
     */
    private static final String EXTRA_SERVICE_ACTION = "extra_service_action";

    /**
     * The codes are matched as exact values by the switch in onHandleIntent, not tested as bit
     * flags.
     */
    private static final int ACTION_START_WATCH = 0x0001;
    private static final int ACTION_STOP_WATCH = 0x0002;
    private static final int ACTION_STOP_WATCH_ALL = 0x0004;
    private static final int ACTION_UPDATE = 0x0008;

    /**
     * 120000 ms between the starts of timer-driven updates.
     */
    private static final int TASK_UPDATE_DELAY = 1000 * 60 * 2; // 2 min

    /**
     * Number of startWatch calls not yet balanced by stopWatch; the timer runs while it is above
     * zero.
     */
    private int watchCount = 0;
    /**
     * Volatile because the timer thread and AsyncTask threads both read and write it.
     */
    private volatile boolean updating = false;

    public static void startWatch(Context context) {
        Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_START_WATCH);
        context.startService(intent);
    }

    public static void stopWatch(Context context) {
        Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_STOP_WATCH);
        context.startService(intent);
    }

    public static void forceStopWatch(Context context) {
        Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_STOP_WATCH_ALL);
        context.startService(intent);
    }

    public static void forceUpdateStatus(Context context) {
        Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
        intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_UPDATE);
        context.startService(intent);
    }

    private Timer timer;

    /**
     * Inner so the timer thread can call this service's performUpdate.
     */
    class StatusUpdateTimerTask extends TimerTask {
        private StatusUpdateTimerTask() {
        }

        @Override
        public void run() {
            performUpdate();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it, so watchers
        // must call startWatch again.
        onHandleIntent(intent);
        return START_NOT_STICKY;
    }

    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action and is ignored.
        if (intent == null) return;
        int serviceAction = intent.getIntExtra(EXTRA_SERVICE_ACTION, -1);
        switch (serviceAction) {
            case ACTION_START_WATCH:
                startTimer();
                break;
            case ACTION_STOP_WATCH:
                stopWatchInternal(false);
                break;
            case ACTION_STOP_WATCH_ALL:
                stopWatchInternal(true);
                break;
            case ACTION_UPDATE:
                requestUpdate();
                break;
        }
    }

    private void requestUpdate() {
        Logger.d(TAG, "Start update: " + watchCount);
        // The update blocks for up to 120 seconds on its latch, so it runs on an AsyncTask rather
        // than on the main thread where onStartCommand runs.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return runUpdate(params);
            }

            protected Void runUpdate(Void... params) {
                performUpdate();
                return null;
            }
        }.execute();
    }

    private void startTimer() {
        Logger.d(TAG, "Start watch: " + watchCount);
        // Each call raises the count, but only the first one, while timer is null, creates the
        // timer.
        watchCount++;
        if (timer == null) {
            timer = new Timer(true);
            // A delay of 0 runs an update at once, then every two minutes with fixed delay; true
            // makes it a daemon thread.
            timer.schedule(new StatusUpdateTimerTask(), 0, TASK_UPDATE_DELAY);
        }
    }

    private void stopWatchInternal(boolean watchAll) {
        Logger.d(TAG, "Stop watch: " + watchCount + " force: " + watchAll + " timer: " + timer);
        // A force stop clears every watch at once; a plain stop never takes the count below zero.
        if (watchAll) {
            watchCount = 0;
        } else if (watchCount > 0) {
            watchCount--;
        }

        // The service stops itself only when the count reaches zero and a timer exists.
        if (watchCount == 0 && timer != null) {
            Logger.d(TAG, "Destroy timer: " + timer);
            timer.cancel();
            timer = null;
            stopSelf();
        }
    }

    private void performUpdate() {
        // An update that arrives while another is running, from the timer or a forced request,
        // returns at once; finally clears the flag even if the update throws.
        if (updating) return;
        updating = true;
        try {
            runStatusUpdate();
        } finally {
            updating = false;
        }
    }

    private void runStatusUpdate() {
        Logger.d(TAG, "Update geo point status");
        sendStartBroadcast();
        // Two counts: one from the ATM reply and one from the office reply.
        CountDownLatch signal = new CountDownLatch(2);
        try {
            // The office request is not started here; OfficeStatusTask runs from the ATM reply's
            // callback.
            startAtmStatus(signal, new OfficeStatusTask(signal));
            // Waits up to 120 seconds, and the update broadcast is sent whether both replies
            // arrived or the wait timed out; an interrupt skips the broadcast.
            signal.await(120, TimeUnit.SECONDS);
            sendUpdateBroadcast();
        } catch (InterruptedException e) {
        }
    }

    private void saveAtmStatusTime() {
        String key = "time_atm_status_update";
        long value = System.currentTimeMillis();
        PrefsMain.getExchanger().writeLong(this, key, value);
    }

    private void saveOfficeStatusTime() {
        String key = "time_office_status_update";
        long value = System.currentTimeMillis();
        PrefsMain.getExchanger().writeLong(this, key, value);
    }

    private void startAtmStatus(CountDownLatch signal, Runnable nextRunnable) {
        AtmSignalMessageBox messageBox = new AtmSignalMessageBox(signal, nextRunnable);
        RemoteRequest.startGetAtmStatus(this, messageBox, 1, null);
    }

    private void startOfficeStatus(CountDownLatch signal, Runnable nextRunnable) {
        OfficeSignalMessageBox messageBox = new OfficeSignalMessageBox(signal, nextRunnable);
        RemoteRequest.startGetOfficeStatus(this, messageBox, 2, null, null, null);
    }

    private Handler handler;

    /**
     * Created lazily on the main looper and shared by every message box of this service.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private Intent buildBroadcastIntent(String action) {
        return buildBroadcastIntent(action, null);
    }

    /**
     * With a null bundle the intent carries only the action.
     */
    private Intent buildBroadcastIntent(String action, Bundle bundle) {
        Intent broadcastIntent = new Intent(action);
        if (bundle != null)
            broadcastIntent.putExtras(bundle);
        return broadcastIntent;
    }

    private void sendUpdateBroadcast() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(buildBroadcastIntent(BROADCAST_ACTION_UPDATE_STATUS));
    }

    private void sendStartBroadcast() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(buildBroadcastIntent(BROADCAST_ACTION_UPDATE_STATUS_START));
    }

    private void sendFinishBroadcast() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(buildBroadcastIntent(BROADCAST_ACTION_UPDATE_STATUS_FINISH));
    }

    /**
     * The error reply's result data is passed on as the broadcast's extras.
     */
    private void sendErrorBroadcast(Bundle bundle) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.sendBroadcast(buildBroadcastIntent(BROADCAST_ACTION_UPDATE_STATUS_ERROR, bundle));
    }

    abstract static class SignalMessageBox extends MessageBox {
        private CountDownLatch signal;
        private Runnable nextRunnable;

        SignalMessageBox(Handler handler, CountDownLatch signal, Runnable nextRunnable) {
            super(handler);
            this.signal = signal;
            this.nextRunnable = nextRunnable;
        }

        @Override
        public void onReceiveMessage(int tagId, int resultCode, Bundle resultData) {
            // Result codes other than finished and error neither count down the latch nor start
            // the next request.
            switch (resultCode) {
                case STATUS_FINISHED: // finished
                    // The count-down sits in finally so the latch moves even if onFinish throws;
                    // in that case the exception propagates and runNext is skipped.
                    try {
                        onFinish(resultData);
                    } finally {
                        signal.countDown();
                    }
                    // The next request starts only after this reply has been counted.
                    runNext();
                    break;
                case STATUS_ERROR: // error
                    try {
                        onError(resultData);
                    } finally {
                        signal.countDown();
                    }
                    runNext();
                    break;
            }
        }

        private void runNext() {
            if (nextRunnable != null) {
                nextRunnable.run();
            }
        }

        public CountDownLatch getSignal() {
            return signal;
        }

        public Runnable getNextRunnable() {
            return nextRunnable;
        }

        protected abstract void onFinish(Bundle resultData);

        protected abstract void onError(Bundle resultData);
    }

    class OfficeSignalMessageBox extends SignalMessageBox {

        public OfficeSignalMessageBox(CountDownLatch signal, Runnable nextRunnable) {
            super(GeoPointStatusUpdateService.this.getHandler(), signal, nextRunnable);
        }

        @Override
        protected void onFinish(Bundle resultData) {
            Logger.d(TAG, "OFFICE onFinish");
            saveOfficeStatusTime();
            sendFinishBroadcast();
        }

        @Override
        protected void onError(Bundle resultData) {
            Logger.d(TAG, "OFFICE onError");
            sendErrorBroadcast(resultData);
        }
    }

    class AtmSignalMessageBox extends SignalMessageBox {
        public AtmSignalMessageBox(CountDownLatch signal, Runnable nextRunnable) {
            super(GeoPointStatusUpdateService.this.getHandler(), signal, nextRunnable);
        }

        @Override
        protected void onFinish(Bundle resultData) {
            Logger.d(TAG, "ATM onFinish");
            saveAtmStatusTime();
            sendFinishBroadcast();
        }

        @Override
        protected void onError(Bundle resultData) {
            Logger.d(TAG, "ATM onError");
            sendErrorBroadcast(resultData);
            // Before runNext starts the office task, it is given an AtmStatusTask, so the ATM
            // request is sent once more after the office reply. The retry has no next runnable, so
            // it cannot chain a further retry.
            if (getNextRunnable() instanceof OfficeStatusTask) {
                ((OfficeStatusTask) getNextRunnable()).setNextRunnable(new AtmStatusTask(getSignal()));
            }
        }
    }

    class AtmStatusTask implements Runnable {
        private final CountDownLatch signal;

        public AtmStatusTask(CountDownLatch signal) {
            this.signal = signal;
        }

        @Override
        public void run() {
            // A null next runnable ends the chain. The retry's count-down comes after the office
            // reply has already taken the latch to zero, where CountDownLatch.countDown has no
            // effect.
            startAtmStatus(signal, null);
        }
    }

    class OfficeStatusTask implements Runnable {
        private final CountDownLatch signal;
        private Runnable nextRunnable;

        public OfficeStatusTask(CountDownLatch signal) {
            this.signal = signal;
        }

        /**
         * Set by AtmSignalMessageBox.onError, which runs before this task is started.
         */
        public void setNextRunnable(Runnable nextRunnable) {
            this.nextRunnable = nextRunnable;
        }

        @Override
        public void run() {
            // Passes the current next runnable, null unless the ATM request failed, to the office
            // request's message box.
            startOfficeStatus(signal, nextRunnable);
        }
    }

}
