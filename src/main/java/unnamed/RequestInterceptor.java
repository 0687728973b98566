package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.raltenor.service.CustomIntentService;
import ru.raltenor.utils.Logger;

/**
 * Application interceptor of the base.services.RemoteService client: logs each call with its
 * status and time, and sends bank calls to the server set by the bank.server setting, as the
 * main client does (see {@link CustomIntentService#proceedToBankServer}).
 */
public class RequestInterceptor implements Interceptor {

    public static final String TAG = RequestInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final long start = System.currentTimeMillis();
        Logger.d(TAG, request.method() + " " + request.url());
        final Response response = CustomIntentService.proceedToBankServer(chain);
        Logger.d(TAG, response.code() + " " + request.url() + " in " + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}
