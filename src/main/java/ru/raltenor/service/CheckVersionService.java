package ru.raltenor.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import ru.raltenor.io.Executor;
import ru.raltenor.io.ExecutorFactory;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.VersionResponse;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsMain;

/**
 * Запрашивает у сервера текущую версию приложения и состояния разделов и сохраняет их в "PREFS":
 * версию под {@link PrefsMain#SERVER_CURRENT_APPLICATION_VERSION} (по ней стартовый экран предлагает
 * обновление), состояния разделов JSON-массивом под {@link PrefsMain#SECTION_STATES} (по ним
 * стартовый экран открывает или ограничивает плитки).
 */
public class CheckVersionService extends JobIntentService {

    public static final String TAG = CheckVersionService.class.getSimpleName();

    /**
     * The version is asked once per start; the answer is used by the start screen opened
     * afterwards and on the next start.
     */
    public static void startGetVersion(Context context) {
        Intent intent = new Intent(context, CheckVersionService.class);
        JobIntentService.enqueueWork(context, CheckVersionService.class, CheckVersionService.class.hashCode(), intent);
    }

    /**
     * The version is public: it is asked from the bank whatever session is stored. A failure keeps
     * the values saved before and is only logged.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            saveVersion(getVersion());
        } catch (Exception e) {
            Logger.e(TAG, "Problem while getting version\n" + Logger.getStackTraceString(e));
        }
    }

    public final VersionResponse getVersion() throws HandlerException {
        OkHttpClient client = CustomIntentService.createHttpClient(this);
        Executor executor = ExecutorFactory.createRemoteExecutor(client, getContentResolver());
        Request request = RequestHelper.newGetVersion()
                .addUuid(IdUtils.getDeviceUUID(this))
                .build();
        Bundle data = executor.execute(request, new BaseBundleHandler(VersionResponse.class, "GET /version"));
        return (VersionResponse) data.getSerializable("extra_results");
    }

    /**
     * Without section states the stored ones are removed, so every section opens directly.
     */
    public final void saveVersion(VersionResponse response) {
        SharedPreferences.Editor editor = getSharedPreferences(PrefsMain.NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PrefsMain.SERVER_CURRENT_APPLICATION_VERSION, response.version);
        if (response.sectionsStates == null) {
            editor.remove(PrefsMain.SECTION_STATES);
        } else {
            editor.putString(PrefsMain.SECTION_STATES, ParserUtils.newGson().toJson(response.sectionsStates));
        }
        PrefsExchanger.commit(editor);
    }
}
