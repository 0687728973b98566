/*
 * Base class for the requests RemoteService runs. The final execute creates a fresh Bundle and
 * times the subclass's execute with a TimeProfiler. It then returns the Bundle the subclass
 * filled. Subclasses use the helpers for the device UUID, the service as Context, its HTTP client
 * and its lazily opened preferences.
 */
package ru.raltenor.discounts.service.executors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import okhttp3.OkHttpClient;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.utils.TimeProfiler;

public abstract class RequestExecutor {

    public static final int DEFAULT_SHOW_LAST = 10;
    /**
     * Key for a value taken from a handler's result; DiscountsExecutor reads the new discounts
     * update time from it.
     */
    public static final String EXTRA_RESULTS = "extra_results";

    public RemoteService service;
    public TimeProfiler profiler;
    public SharedPreferences prefs;

    public RequestExecutor(RemoteService service, String logPrefix) {
        // The profiler's name combines the RemoteService prefix with the logPrefix each subclass
        // passes in.
        profiler = new TimeProfiler("RemoteService." + logPrefix, false);
        this.service = service;
    }

    public final Bundle execute(Executor executor, String method, Intent intent) throws HandlerException {
        profiler.start();
        Bundle data = new Bundle();
        // The subclass writes into data in place, and that same Bundle is returned once the
        // profiler stops.
        execute(data, executor, method, intent);
        profiler.stop();
        return data;
    }

    public abstract void execute(Bundle data, Executor executor, String method, Intent intent) throws HandlerException;

    public String getDeviceUUID() {
        return RaltenorDiscounts.Options.applicationUid;
    }

    public Context getContext() {
        // The RemoteService is itself the Context, so the cache directory and preferences come
        // from the service.
        return service;
    }

    public OkHttpClient getHttpClient() {
        return service.getHttpClient();
    }

    public SharedPreferences getPrefs() {
        // Opened on first use and then kept. This is the same "PREFS" file LocalService.getPrefs
        // opens, so both sides see the same keys.
        if (prefs == null) {
            prefs = service.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        }
        return prefs;
    }

}
