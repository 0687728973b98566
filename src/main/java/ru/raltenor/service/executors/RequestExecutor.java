package ru.raltenor.service.executors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import okhttp3.OkHttpClient;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.TimeProfiler;

/**
 * This is the base for one-request executors. Subclasses fill the given Bundle from the Intent's
 * extras. The tag is used only to name the profiler.
 */
public abstract class RequestExecutor {
    public static final int DEFAULT_SHOW_LAST = 10;

    public static final String EXTRA_RESULTS = "extra_results";

    public CustomIntentService service;
    public TimeProfiler profiler;
    public SharedPreferences prefs;



    public RequestExecutor(CustomIntentService service, String tag) {
        profiler = new TimeProfiler("RemoteService." + tag, false);
        this.service = service;
    }

    /**
     * Times only the subclass call and returns a fresh Bundle for each request. If execute throws,
     * the exception passes through and profiler.stop() is never reached.
     */
    public final Bundle execute(Executor executor, String jwt, Intent intent) throws HandlerException {
        profiler.start();
        Bundle result = new Bundle();
        execute(result, executor, jwt, intent);
        profiler.stop();

        return result;
    }

    public abstract void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException;

    public Context getContext() {
        return service;
    }

    public OkHttpClient getHttpClient() {
        return service.getHttpClient();
    }

    public String getDeviceUUID() {
        return IdUtils.getDeviceUUID(service);
    }

    public SharedPreferences getPrefs() {
        // The preferences are loaded lazily on first use and cached in the field. Mode 0 is the
        // private mode.
        if (prefs == null)
            prefs = service.getSharedPreferences("PREFS", 0);
        return prefs;
    }



}
