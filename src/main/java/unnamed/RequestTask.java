package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import okhttp3.OkHttpClient;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.RemoteListener;
import ru.raltenor.base.services.RemoteService;
import ru.raltenor.base.services.handlers.ResponseHandler;
import ru.raltenor.base.services.ioexecutors.IOExecutor;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.Logger;

/**
 * Runs one queued request on the service's worker thread and reports start, result or error to
 * its RemoteListener. A handler that already holds fresh data in the database answers from there
 * without a network call.
 */
public class RequestTask {

    public static final String TAG = RequestTask.class.getSimpleName();

    public final RemoteService service;
    public final Context context;
    public final QueuedRequest task;
    public final OkHttpClient httpClient;

    public RequestTask(RemoteService service, Context context, QueuedRequest task, OkHttpClient httpClient) {
        this.service = service;
        this.context = context;
        this.task = task;
        this.httpClient = httpClient;
    }

    public void execute() {
        final RemoteListener listener = task.remoteListener;
        if (listener != null) {
            listener.postStart();
        }
        try {
            final BaseRequest request = service.prepareRequest(task.request);
            final ResponseHandler handler = task.handler;
            handler.setContext(context);
            handler.setRequest(request);

            Object result = null;
            if (service.isTest()) {
                result = handler.testHandle();
            } else if (handler.needFirstLoadDataFromDB()) {
                result = handler.loadData();
            }
            if (result == null) {
                final IOExecutor executor = service.getIOExecutor(request);
                result = executor.execute(request, handler);
            }
            if (listener != null) {
                listener.postResult(result);
            }
        } catch (ReasonException e) {
            onError(listener, e);
        } catch (Exception e) {
            onError(listener, new ReasonException(e));
        } finally {
            notifyStopped();
        }
    }

    public final void onError(RemoteListener listener, ReasonException e) {
        Logger.e(TAG, "Request failed: " + task + " " + Logger.getStackTraceString(e));
        if (e.isSessionExpired()) {
            service.markSessionAsExpired();
        }
        if (listener != null) {
            listener.postError(e);
        }
    }

    /**
     * A stop command that broke this request off is answered once the request has ended.
     */
    public final void notifyStopped() {
        final ResultReceiver stopReceiver = service.stopActionResultReceiver;
        if (service.isStopCommandError() && stopReceiver != null) {
            service.stopActionResultReceiver = null;
            stopReceiver.send(2, new Bundle());
        }
    }
}
