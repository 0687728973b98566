/*
 * An intent-driven service that runs one remote request per intent and reports status through a
 * ResultReceiver. Static helpers place the RequestMethod, the loader tag and the receiver into the
 * Intent; onHandleIntent reads them back, sends code 1 with the tag, builds an Executor and calls
 * handleRequest. handleRequest runs the method's RequestExecutor and sends code 2 with the result
 * bundle, or code 3 with an error text. Executors are created by reflection once per method and
 * kept in a static LruCache shared by all calls.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.collection.LruCache;

import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.ExecutorFactory;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.service.executors.CheckDiscountsUpdateExecutor;
import ru.raltenor.discounts.service.executors.DiscountsExecutor;
import ru.raltenor.discounts.service.executors.RequestExecutor;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.utils.Logger;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;
import ru.raltenor.service.ErrorCodes;
import ru.raltenor.service.MessageBox;

public class RemoteService extends CustomIntentService {
    /**
     * debugDelay has an empty body, so applyDebugDelay returns at once whatever
     * DEFAULT_DEBUG_DELAY holds.
     */
    static public final boolean ENABLE_DEBUG_DELAY = false;
    public static final long DEFAULT_DEBUG_DELAY = 5000;
    static public final String serviceClassName = RemoteService.class.getName();

    public static final String EXTRA_METHOD = "extra_method";
    public static final String EXTRA_STATUS_RECEIVER = "STATUS_RECEIVER";

    public static final String EXTRA_SRC_TYPE = "src_type";

    public final static String EXTRA_RESULTS = "extra_results";
    public static final String EXTRA_SESSION_EXPIRED = "extra_session_expired";

    /**
     * Each constant names the RequestExecutor subclass that serves it; that class needs a public
     * constructor taking (RemoteService, String), which receives the service and the constant's
     * name.
     */
    public enum RequestMethod {
        GET_DISCOUNTS(DiscountsExecutor.class),
        CHECK_DISCOUNTS_UPDATE(CheckDiscountsUpdateExecutor.class);

        public static final int EXECUTORS_CACHE_SIZE = 10;
        /**
         * With room for 10 entries and two methods, nothing is evicted, so an executor built with
         * the first RemoteService instance is reused by later calls through this static cache.
         */
        public static LruCache<RequestMethod, RequestExecutor> executorCache = new LruCache<RequestMethod, RequestExecutor>(EXECUTORS_CACHE_SIZE);
        public Class<? extends RequestExecutor> executorClass;

        private RequestMethod(Class<? extends RequestExecutor> executorClass) {
            this.executorClass = executorClass;
        }

        public final RequestExecutor getExecutor(RemoteService remoteService) throws HandlerException {
            RequestExecutor result = executorCache.get(this);

            if (result == null) {
                try {
                    Constructor<? extends RequestExecutor> exec = executorClass.getConstructor(RemoteService.class, String.class);
                    result = exec.newInstance(remoteService, this.name());
                } catch (Exception e) {
                    // Any reflection failure becomes a HandlerException with the wrong-param text,
                    // keeping the original exception as its cause.
                    throw new HandlerException(remoteService.getString(R.string.discounts_error_wrong_param), e);
                }
                executorCache.put(this, result);
            }

            Logger.d(serviceClassName, executorCache.toString());

            return result;
        }

        public Bundle execute(RemoteService remoteService, Executor executor, Intent intent) throws HandlerException {
            // The executor's second argument is always passed as null from here.
            return getExecutor(remoteService).execute(executor, null, intent);
        }
    }

    static public void applyDebugDelay() {
        debugDelay(DEFAULT_DEBUG_DELAY);
    }

    static public void debugDelay(long delay) {
    }

    public static void sendStopCommand(Context context, CancelMessageBoxesController.CancelMessageBox callback, boolean clearQueue) {
        // The stop intent carries only the stop flags and the callback, with no EXTRA_METHOD.
        Intent stopIntent = new Intent(context, RemoteService.class);
        stopIntent.putExtra("extra_stop_action", true);
        stopIntent.putExtra("extra_stop_action_result_receiver", callback);
        stopIntent.putExtra("extra_clear_queue", clearQueue);
        context.startService(stopIntent);
    }

    public static void startPrepaired(RequestMethod method, Context context, Intent intentWithExtraData, MessageBox messageBox, int loaderTag) {
        // Modifies the caller's intent in place; onHandleIntent later reads the message box back
        // as a ResultReceiver.
        intentWithExtraData.putExtra(EXTRA_METHOD, method);
        intentWithExtraData.putExtra("extra_tag_id", loaderTag);
        intentWithExtraData.putExtra(EXTRA_STATUS_RECEIVER, messageBox);
        context.startService(intentWithExtraData);
    }

    public static void stopWithCallback(Context context, CancelMessageBoxesController.CancelMessageBox callback) {
        sendStopCommand(context, callback, true);
    }

    public RemoteService() {
        super(serviceClassName);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A missing tag becomes -1, and that value is echoed in every status bundle.
        int loaderTag = intent.getIntExtra("extra_tag_id", -1);
        receiver = (ResultReceiver) intent.getParcelableExtra(RemoteService.EXTRA_STATUS_RECEIVER);

        if (receiver != null) {
            Bundle data = new Bundle();
            data.putInt("extra_tag_id", loaderTag);
            // Code 1 means running and is sent before any work, so the loader can flag the remote
            // run as active.
            receiver.send(1, data);
        }

        // An intent without EXTRA_METHOD leaves method null; the call in handleRequest then throws
        // inside its try and ends in the general catch branch.
        RequestMethod method = (RequestMethod) intent.getSerializableExtra(EXTRA_METHOD);

        // A fresh Executor per intent, built from the service's HTTP client and content resolver.
        Executor exec = ExecutorFactory.createRemoteExecutor(getHttpClient(), getContentResolver());

        handleRequest(method, intent, exec, loaderTag);
    }


    public final void handleRequest(RequestMethod method, Intent intent, Executor exec, int loaderTag) {
        try {

            long startTime = System.currentTimeMillis();

            //execute
            final Bundle data = method.execute(this, exec, intent);

            Logger.d(serviceClassName, "remote sync took " + (System.currentTimeMillis() - startTime) + "ms");

            applyDebugDelay();

            if (receiver != null) {
                // Code 2 carries the executor's own bundle with the tag added, so the result
                // bundle must be non-null.
                data.putInt("extra_tag_id", loaderTag);
                receiver.send(2, data);
            }
        } catch (HandlerException e) {
            // When isStopCommandError is true, code 3 is sent with only the tag and no EXTRA_TEXT,
            // and nothing is logged.
            if (isStopCommandError() && receiver != null) {
                Bundle args = new Bundle();
                args.putInt("extra_tag_id", loaderTag);
                receiver.send(3, args);
                return;
            }
            Logger.e(serviceClassName, "Problem while syncing id=" + method.name() + "\n" + Logger.getStackTraceString(e));
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_tag_id", loaderTag);

                // UnknownHostException, SocketTimeoutException and MalformedJsonException are all
                // IOException subclasses, so they must be tested before the generic IOException
                // branch; otherwise malformed JSON would map to the internet error. Network cases
                // store an int resource id under EXTRA_TEXT while the later branches store a
                // String, so readers must accept both types.
                if (e.getCause() instanceof UnknownHostException) {
                    bundle.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_internet);
                } else if (e.getCause() instanceof SocketTimeoutException) {
                    bundle.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_internet);
                } else if (e.getCause() instanceof MalformedJsonException) {
                    bundle.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_server_down);
                } else if (e.getCause() instanceof IOException) {
                    bundle.putInt(Intent.EXTRA_TEXT, R.string.discounts_error_internet);
                } else if (ErrorCodes.isErrorCode(e.getMessage())) {
                    // Messages that carry a known error code are translated into user text by
                    // ErrorCodes.
                    String message = ErrorCodes.getErrorMessageByExceptionWithErrorCode(this, e);
                    bundle.putString(Intent.EXTRA_TEXT, message);
                } else {
                    bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
                }

                receiver.send(3, bundle);
            }
        } catch (Exception e) {
            // The same stop-command check as in the HandlerException branch, here with the
            // receiver test nested inside.
            if (isStopCommandError()) {
                Bundle args = new Bundle();
                args.putInt("extra_tag_id", loaderTag);

                if (receiver != null) {
                    receiver.send(3, args);
                }
                return;
            }
            Logger.e(serviceClassName, "Problem while syncing", e);
            if (receiver != null) {
                // a detached adapter is reported without an error text
                if (e.getMessage() != null && e.getMessage().startsWith("Adapter is detached")) {
                    Bundle args = new Bundle();
                    args.putInt("extra_tag_id", loaderTag);
                    receiver.send(3, args);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_tag_id", loaderTag);
                    // getMessage may be null, in which case EXTRA_TEXT holds null.
                    bundle.putString(Intent.EXTRA_TEXT, e.getMessage());
                    receiver.send(3, bundle);
                }
            }
        }
    }
}
