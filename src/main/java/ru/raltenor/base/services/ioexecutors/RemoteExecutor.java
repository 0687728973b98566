/*
 * Executes a request synchronously with OkHttp and, on success, passes the body stream to the
 * handler's remoteInputHandle, returning its result. Non-success statuses and I/O errors both end
 * as ReasonException.
 */
package ru.raltenor.base.services.ioexecutors;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.handlers.ResponseHandler;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.Logger;

public class RemoteExecutor extends IOExecutor {

    public final String logTag = RemoteExecutor.class.getSimpleName();

    public final OkHttpClient httpClient;

    public final Context context;

    public RemoteExecutor(OkHttpClient httpClient, Context context) {
        this.httpClient = httpClient;
        this.context = context;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Object execute(BaseRequest request, ResponseHandler responseListener) throws ReasonException {
        // Converts the app request to an OkHttp request with this executor's context before
        // running it.
        return execute(request.getRequest(context), responseListener);
    }

    public Object execute(Request request, ResponseHandler responseListener) {
        InputStream inputStream = null;
        try {
            Response response = httpClient
                    .newCall(request)
                    .execute();

            if (!response.isSuccessful()) {
                int responseCode = response.code();
                String message = response.message();
                Logger.e(logTag, "Http error: " + responseCode + " " + message);
                // Closed here because the error path never reads the body.
                response.body().close();

                // The error code adds 2000 to the HTTP status, e.g. 500 becomes 2500; the raw
                // status and the URL are attached too.
                ReasonException exception = new ReasonException(responseCode + 2000, message);
                exception.responseCode = responseCode;
                exception.requestUrl = request.url().toString();
                RequestBody requestBody = request.body();
                if (requestBody != null) {
                    // Parameters are captured only for requests with a body, using the handler's
                    // request object, which has to be set on the handler.
                    exception.requestParams =
                            responseListener.getRequest().createParamStringFromBody(requestBody);
                }
                throw exception;
            }
            inputStream = response.body().byteStream();
            return responseListener.remoteInputHandle(inputStream);

        } catch (IOException e) {
            // Network failures from the call are wrapped, so callers see a single exception type.
            throw new ReasonException(e);
        } finally {
            // Closing in finally covers both a normal return and an exception from the handler.
            closeStream(inputStream);
        }
    }

    public final void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }
}
