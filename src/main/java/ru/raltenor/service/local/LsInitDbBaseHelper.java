/*
 * Base for loaders that parse a list of raw JSON resources into the local database. The owner sets
 * the context, executor, file IDs and an optional preference key through the setters, then calls
 * update. update runs each file through one handler from createJsonStreamHandler, reports progress
 * before each file and saves any server update time found in a result. Subclasses supply the
 * progress text and the error message, and may also format the time.
 */
package ru.raltenor.service.local;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.LocalExecutor;
import ru.raltenor.io.resp.UpdateTimeGetter;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.PrefsSync;

public abstract class LsInitDbBaseHelper {
    public Context context;
    public LocalExecutor localExecutor;
    public String updateTimeKeyName;
    public int[] rawFileIds;

    public abstract void prepareIteration(int cur, int max);

    public abstract String getThrowMessage();

    public abstract CompositeJsonStreamHandler createJsonStreamHandler();

    /**
     * This hook runs once after all files load, and not at all when a file fails.
     */
    public void onUpdateComplete() {
        // do nothing by default
    }

    public String getUpdateTimeFromResult(Bundle data) {
        // The time comes from the executor result stored under extra_results, and only if that
        // result is an UpdateTimeGetter. Otherwise the method returns null.
        if (!data.containsKey("extra_results")) {
            return null;
        }
        Object result = data.get("extra_results");
        if (!(result instanceof UpdateTimeGetter)) {
            return null;
        }
        UpdateTimeGetter res = (UpdateTimeGetter) result;
        String updateTime = res.getUpdateTime();
        // Null or empty times are returned as they are, so formatUpdateTime only sees non-empty
        // text.
        if (TextUtils.isEmpty(updateTime)) {
            return updateTime;
        } else {
            return formatUpdateTime(updateTime);
        }
    }

    public String formatUpdateTime(String updateTime) {
        return updateTime;
    }

    public boolean hasUpdateTimeInResult(Bundle data) {
        String updateTime = getUpdateTimeFromResult(data);
        return !TextUtils.isEmpty(updateTime);
    }

    public void saveUpdateTimeToPrefs(String serverUpdateTime) {
        // A null or empty key, as tax payments use, means nothing is stored.
        if (TextUtils.isEmpty(updateTimeKeyName)) {
            return;
        }
        PrefsSync.getExchanger().writeStringAsync(context, updateTimeKeyName, serverUpdateTime);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLocalExecutor(LocalExecutor localExecutor) {
        this.localExecutor = localExecutor;
    }

    public void setRawFileIds(int[] rawFileIds) {
        this.rawFileIds = rawFileIds;
    }

    public void setUpdateTimeKeyName(String updateTimeKeyName) {
        this.updateTimeKeyName = updateTimeKeyName;
    }

    public void throwIOException() throws IOException {
        throw new IOException(getThrowMessage());
    }

    public void update() throws IOException {
        Bundle data;
        try {
            // One handler instance is reused for every file in the list.
            CompositeJsonStreamHandler compositeJsonStreamHandler = createJsonStreamHandler();

            for (int i = 0; i < rawFileIds.length; ++i) {
                prepareIteration(i, rawFileIds.length);
                data = localExecutor.execute(rawFileIds[i], compositeJsonStreamHandler);
                // The time is looked up and formatted twice, once for this check and once for the
                // saved value.
                if (hasUpdateTimeInResult(data)) {
                    saveUpdateTimeToPrefs(getUpdateTimeFromResult(data));
                }
                System.gc();
            }
            // An empty file list skips the loop, but this hook still runs.
            onUpdateComplete();
            System.gc();
        } catch (IOException e) {
            Logger.e(e);
            // The original exception is logged and replaced by one carrying the subclass message.
            // Exceptions other than IOException pass through unchanged.
            throwIOException();
        }
    }
}
