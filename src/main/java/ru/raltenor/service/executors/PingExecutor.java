/*
 * Sends a ping request with the token and device UUID, parses the reply as a PingResponse through
 * a BaseBundleHandler, and merges the resulting bundle into results.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PingResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.Logger;

public class PingExecutor extends RequestExecutor {
    public static final String TAG = PingExecutor.class.getSimpleName();

    public PingExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        RequestBuilder builder = RequestHelper.newPing(token);

        builder.addUuid(getDeviceUUID());

        final BaseBundleHandler handler = new BaseBundleHandler(PingResponse.class, "GET /me/ping");
        Bundle subResult = null;
        try {
            subResult = executor.execute(builder.build(), handler);
        } catch (HandlerException e) {
            throw e;
        } catch (Exception e) {
            Logger.e(TAG, Logger.getStackTraceString(e));
        }
        // A null subResult, from a swallowed exception or a null reply, leaves results untouched
        // instead of failing in putAll.
        if (subResult != null) {
            results.putAll(subResult);
        }
    }
}
