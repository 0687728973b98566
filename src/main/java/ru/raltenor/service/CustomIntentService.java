package ru.raltenor.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

import ru.raltenor.BuildConfig;
import ru.raltenor.base.services.UserAgentBuilder;
import ru.raltenor.utils.project.Logger;

/**
 * Base of the services that run remote requests one at a time on a worker thread. Work comes
 * either from JobIntentService.enqueueWork or from Context.startService; both end in
 * {@link #onHandleIntent(Intent)}. An intent with "extra_stop_action" is a stop command: it cancels
 * the calls in flight (the running request then fails with {@link #isStopCommandError()} set),
 * optionally drops started intents still waiting, and answers the ResultReceiver given in
 * "extra_stop_action_result_receiver".
 */
public abstract class CustomIntentService extends JobIntentService {

    public static final String TAG = CustomIntentService.class.getSimpleName();

    public static final String EXTRA_STATUS_RECEIVER = "STATUS_RECEIVER";
    public static final String EXTRA_STOP_ACTION = "extra_stop_action";
    public static final String EXTRA_STOP_ACTION_RESULT_RECEIVER = "extra_stop_action_result_receiver";
    public static final String EXTRA_CLEAR_QUEUE = "extra_clear_queue";

    /**
     * Setting that points the bank traffic at another server, e.g. http://127.0.0.1:8089: the
     * scheme, host and port of requests to {@link #BANK_HOSTS} are replaced, paths stay. Read
     * from the system property, else from the environment variable BANK_SERVER.
     */
    public static final String PROPERTY_BANK_SERVER = "bank.server";
    public static final List<String> BANK_HOSTS = Arrays.asList("www.bank.example", "bank.example", "ib.example");

    public static final long TIMEOUT_SECONDS = 60;

    public enum ReleaseType {
        RELEASE, TEST
    }

    public final String name;

    public OkHttpClient httpClient;

    /**
     * Status receiver of the intent being handled.
     */
    public ResultReceiver receiver;

    public volatile boolean stopCommandError = false;
    public volatile boolean working = false;

    /**
     * Runs intents that came with startService, one after another.
     */
    public ThreadPoolExecutor startedWork;

    public static OkHttpClient standInClient;

    public CustomIntentService(String name) {
        super();
        this.name = name;
    }

    /**
     * Handles one request intent on the worker thread.
     */
    public abstract void onHandleIntent(Intent intent);

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (isStopIntent(intent)) {
            // Handled at once, so it reaches the request that is running now.
            handleStopCommand(intent);
            if (!working && (startedWork == null || startedWork.getQueue().isEmpty())) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        getStartedWork().execute(() -> {
            try {
                handleIntent(intent);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (startedWork != null) {
            startedWork.shutdown();
            startedWork = null;
        }
        super.onDestroy();
    }

    public final synchronized ThreadPoolExecutor getStartedWork() {
        if (startedWork == null) {
            startedWork = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(), runnable -> new Thread(runnable, name));
        }
        return startedWork;
    }

    public final void handleIntent(Intent intent) {
        if (isStopIntent(intent)) {
            // A queued stop command: the work queued before it is already done.
            handleStopCommand(intent);
            return;
        }
        stopCommandError = false;
        receiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        working = true;
        try {
            onHandleIntent(intent);
        } finally {
            working = false;
            receiver = null;
        }
    }

    public static boolean isStopIntent(Intent intent) {
        return intent.getBooleanExtra(EXTRA_STOP_ACTION, false);
    }

    public final void handleStopCommand(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_CLEAR_QUEUE, false) && startedWork != null) {
            startedWork.getQueue().clear();
        }
        if (working && httpClient != null) {
            stopCommandError = true;
            httpClient.dispatcher().cancelAll();
        }
        final ResultReceiver stopReceiver = intent.getParcelableExtra(EXTRA_STOP_ACTION_RESULT_RECEIVER);
        if (stopReceiver != null) {
            stopReceiver.send(MessageBox.STATUS_FINISHED, new Bundle());
        }
    }

    /**
     * True while the request being handled was broken off by a stop command.
     */
    public boolean isStopCommandError() {
        return stopCommandError;
    }

    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = createHttpClient(this);
        }
        return httpClient;
    }

    public static OkHttpClient createHttpClient(Context context) {
        final String userAgent = createUserAgent(context);
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        builder.interceptors().add(chain -> {
            Request request = chain.request();
            if (userAgent != null && request.header("User-Agent") == null) {
                request = request.newBuilder().header("User-Agent", userAgent).build();
            }
            return chain.proceed(request);
        });
        builder.interceptors().add(CustomIntentService::proceedToBankServer);
        return builder.build();
    }

    public static String createUserAgent(Context context) {
        try {
            return new UserAgentBuilder(context)
                    .setReleaseType(BuildConfig.RELEASE_TYPE.toLowerCase())
                    .build();
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    /**
     * The server set by {@link #PROPERTY_BANK_SERVER}, or null when the bank is called directly.
     */
    public static HttpUrl getBankServer() {
        String value = System.getProperty(PROPERTY_BANK_SERVER);
        if (TextUtils.isEmpty(value)) {
            value = System.getenv("BANK_SERVER");
        }
        return TextUtils.isEmpty(value) ? null : HttpUrl.parse(value);
    }

    /**
     * Interceptor step: a request to a bank host goes to the configured server instead, through
     * its own plain client (which also allows http); anything else proceeds unchanged.
     */
    public static Response proceedToBankServer(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        final HttpUrl server = getBankServer();
        if (server == null || !BANK_HOSTS.contains(request.url().host())) {
            return chain.proceed(request);
        }
        final HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
        return getStandInClient().newCall(request.newBuilder().url(url).build()).execute();
    }

    /**
     * A bank URL as {@link #proceedToBankServer} sends it, for Glide, which loads without OkHttp.
     */
    public static String toBankServer(String url) {
        final HttpUrl server = getBankServer();
        final HttpUrl parsed = HttpUrl.parse(url);
        if (server == null || parsed == null || !BANK_HOSTS.contains(parsed.host())) {
            return url;
        }
        return parsed.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    /**
     * AQuery's https sockets (AbstractAjaxCallback.setSSF): a bank host is reached at the
     * configured server over plain http, as {@link #proceedToBankServer} does; others as before.
     */
    public static class BankServerSockets implements SocketFactory {
        @Override
        public Socket createSocket() throws IOException {
            return getBankServer() != null ? new Socket() : SSLSocketFactory.getSocketFactory().createSocket();
        }

        @Override
        public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                                    HttpParams params) throws IOException {
            final HttpUrl server = getBankServer();
            if (server == null || !BANK_HOSTS.contains(host)) {
                return SSLSocketFactory.getSocketFactory().connectSocket(socket instanceof SSLSocket ? socket : null,
                        host, port, localAddress, localPort, params);
            }
            socket.connect(new InetSocketAddress(server.host(), server.port()), (int) TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS));
            return socket;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }
    }

    public static synchronized OkHttpClient getStandInClient() {
        if (standInClient == null) {
            standInClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .build();
        }
        return standInClient;
    }
}
