/*
 * Runs local background jobs on a JobIntentService queue: session database initialization and a
 * weekly clean of the AQUtility cache. startInitSessionBases and startClearCache put the method, a
 * tag and the MessageBox on an Intent and enqueue it. onHandleWork reads them back, first sends
 * code 1, then runs the method through dispatch and sends the resulting ResultPair code and data
 * with the tag added. The PREFS file holds the cache-clean time and is also handed to
 * LSInitSessionDBs.
 */
package ru.raltenor.service.local;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import com.androidquery.util.AQUtility;

import androidx.core.app.JobIntentService;
import ru.raltenor.service.MessageBox;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.PrefsExchanger;

import unnamed.ResultPair;

/**
 * Используется для всех локальных задач
 */
public class LocalService extends JobIntentService {
    public static final String TAG = LocalService.class.getName();

    public static final String EXTRA_METHOD = "extra_method";
    public static final String EXTRA_MESSAGE_BOX = "extra_message_box";

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    public static void enqueueRequest(Context context, Intent intent, int tagId, MessageBox deviceHandler) {
        // The tag goes out with every reply from sendResult, and LSMessageBox throws if it does
        // not match its own.
        intent.putExtra("extra_tag_id", tagId);
        intent.putExtra(EXTRA_MESSAGE_BOX, deviceHandler);
        if (intent.hasExtra(EXTRA_METHOD)) {
            // Every request uses the same job ID, derived from the class, so all work shares one
            // queue and runs one item at a time, in order.
            JobIntentService.enqueueWork(context, LocalService.class, LocalService.class.hashCode(), intent);
        } else {
            // Without a method nothing is queued, so the MessageBox never gets a reply.
            Logger.e(new Exception("Intent does not have parameter EXTRA_METHOD"));
        }
    }

    public static void startClearCache(Context context, int tagId, MessageBox receiver) {
        Intent service = new Intent(context, LocalService.class);
        service.putExtra(EXTRA_METHOD, Method.CLEAR_CACHE);
        enqueueRequest(context, service, tagId, receiver);
    }

    public static void startInitSessionBases(Context context, int tagId, MessageBox receiver) {
        Intent service = new Intent(context, LocalService.class);
        service.putExtra(EXTRA_METHOD, Method.INIT_SESSION_DBS);
        enqueueRequest(context, service, tagId, receiver);
    }



    public final void cleanAqCache() {
        AQUtility.cleanCacheAsync(this);
    }

    public final ResultPair cleanCache() {
        // Cleans at most once a week, and the time is saved only after the clean call returns
        // without throwing.
        if (isCacheCleanDue()) {
            try {
                cleanAqCache();
                saveCacheCleanTime();
            } catch (Exception e) {
                Logger.e(
                        TAG, "Problem in cleanCache", e);
                // A failure becomes result code 3 with the exception message under EXTRA_MESSAGE.
                // A skipped or completed clean gives code 2.
                ResultPair result = new ResultPair(3);
                LSMessageBox.setMessageToData(result.data, e.getMessage());
                return result;
            }
        }
        return new ResultPair(2);
    }

    public enum Method {
        INIT_SESSION_DBS,
        CLEAR_CACHE,
    }

    public final SharedPreferences getPreferences() {
        return getSharedPrefs(this);
    }

    public final Method getMethod(Intent intent) {
        return (Method)intent.getSerializableExtra(EXTRA_METHOD);
    }

    public final ResultReceiver getReceiver(Intent intent) {
        // The MessageBox stored by enqueueRequest comes back here as a ResultReceiver.
        return intent.getParcelableExtra(EXTRA_MESSAGE_BOX);
    }

    public final int getTagId(Intent intent) {
        // Returns -1 when the Intent carries no tag.
        return intent.getIntExtra("extra_tag_id", -1);
    }

    public final ResultPair initSessionBases() {
        SharedPreferences prefs = getPreferences();
        // A new initializer is made for each request and shares PREFS with the cache-clean time.
        // Its clearPreferences removes last_time_clear_aq_cache, so after a database reload the
        // next cache clean runs at once.
        LSInitSessionDBs initializer = new LSInitSessionDBs(this, prefs);
        return initializer.initSessionDBs();
    }

    public final ResultPair dispatch(Method method) {
        switch (method) {
            case INIT_SESSION_DBS:
                return initSessionBases();
            case CLEAR_CACHE:
                return cleanCache();
            // Only a Method constant with no case above lands here.
            default:
                throw new UnsupportedOperationException("no such method handler " + method.name());
        }
    }

    /**
     * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000.
     */
    private static final long MILLIS_PER_WEEK = 1000L * 60 * 60 * 24 * 7;

    public final boolean isCacheCleanDue() {
        SharedPreferences prefs = getPreferences();
        final String key = "last_time_clear_aq_cache";
        // No saved time means no clean has happened yet, so one is due.
        if (!prefs.contains(key)) {
            return true;
        }
        long lastTimeMillis = prefs.getLong(key, 0);
        long now = System.currentTimeMillis();
        // Example: a clean 3 days ago gives a delta of 259,200,000, below a week, so it is
        // skipped. A clock set back gives a negative delta, which also skips.
        long delta = now - lastTimeMillis;
        return delta >= MILLIS_PER_WEEK;
    }

    public final void saveCacheCleanTime() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("last_time_clear_aq_cache", System.currentTimeMillis());
        PrefsExchanger.commit(editor);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        if (!intent.hasExtra(EXTRA_METHOD))
            throw new IllegalArgumentException("no such method name");

        Method method = getMethod(intent);
        ResultReceiver receiver = getReceiver(intent);
        int tagId = getTagId(intent);
        // The running status goes first. If dispatch throws, as runInit does when loading fails,
        // this is the last message the receiver gets.
        sendRunningStatus(receiver, tagId);
        ResultPair result = dispatch(method);
        sendResponse(receiver, tagId, result);
    }

    public final void sendResult(ResultReceiver receiver, int tagId, int resultCode, Bundle resultData) {
        // Bundle.EMPTY is a shared constant, so the tag is written into a fresh Bundle instead.
        if (resultData == null || Bundle.EMPTY == resultData) {
            resultData = new Bundle();
        }
        resultData.putInt("extra_tag_id", tagId);
        receiver.send(resultCode, resultData);
    }

    public final void sendResponse(ResultReceiver receiver, int handlerId, ResultPair pair) {
        sendResult(receiver, handlerId, pair.resultCode, pair.data);
    }

    public final void sendRunningStatus(ResultReceiver receiver, int tagId) {
        sendResult(receiver, tagId, 1, Bundle.EMPTY);
    }
}
