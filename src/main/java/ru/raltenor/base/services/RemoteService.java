/*
 * Runs queued HTTP requests one at a time on a background HandlerThread. startPrepared does one of
 * two things: it adds a QueuedRequest to the static pendingRequests queue and posts one message
 * for it, or, for a stop action, it drops posted messages and tears down the current OkHttp
 * client. ServiceHandler takes each message in turn and runs a QueueRunnable, which polls one
 * request and executes it with the client from getHttpClient. The handler thread quits when no
 * message is waiting, and the next start creates a new one.
 */
package ru.raltenor.base.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import ru.raltenor.base.services.handlers.ResponseHandler;
import ru.raltenor.base.services.ioexecutors.IOExecutor;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.TimeProfiler;

import unnamed.QueuedRequest;
import unnamed.RequestInterceptor;
import unnamed.RequestTask;

public abstract class RemoteService extends BgScheduller {

    /**
     * Written and read from the caller's thread in startPrepared, and replaced whenever its looper
     * has quit.
     */
    public volatile ServiceHandler handler;

    public static final String TAG = ru.raltenor.base.services.RemoteService.class.getName();

    /**
     * Each queued request is paired with one message of this id, and handleMessage polls exactly
     * one request per message.
     */
    public static final int THE_ONLY_ONE_MESSAGE_ID = 1;

    /**
     * These are bits tested by isClearQueueFlag and isCancelCurrentFlag. FLAG_STOP_ALL is 0 and
     * sets neither bit, so startPrepared only queues; flags 3 sets both.
     */
    static public final int FLAG_STOP_ALL = 0;
    static public final int FLAG_CLEAR_QUEUE = 1;
    static public final int FLAG_CANCEL_CURRENT = 2;

    /**
     * Static, so every RemoteService instance fills and drains the same queue.
     */
    public static BlockingQueue<QueuedRequest> pendingRequests = new LinkedBlockingQueue<>();

    public OkHttpClient httpClient;

    public abstract BaseRequest prepareRequest(BaseRequest request);

    public static BlockingQueue getQueue()
    {
        return pendingRequests;
    }

    public static String getTag()
    {
        return TAG;
    }

    public abstract boolean isTest();

    public static void startPrepared(RemoteService instance, Context selfWeakRef, BaseRequest request, ResponseHandler handler,
                                     RemoteListener remoteListener, Intent launchingIntent) {
        startPrepared(instance, selfWeakRef, request, handler, remoteListener, FLAG_STOP_ALL, launchingIntent);
    }

    public synchronized OkHttpClient.Builder createHttpClient(boolean tls) {

        // Each phase has a sixty-second timeout, redirect responses are returned as they are
        // rather than followed, and OkHttp may retry a failed connection.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .followRedirects(false)
                .retryOnConnectionFailure(true);

        if (tls) {
            // This single spec replaces OkHttp's default list, so only TLS 1.0 to 1.2 are
            // negotiated. Plain http URLs are refused because no CLEARTEXT spec is left.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                    .build();
            httpClientBuilder.connectionSpecs(Collections.singletonList(cs));
        } else {
            // Add custom TrustManager
            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new BgScheduller.ServiceTrustManager()}, new SecureRandom());
            } catch (GeneralSecurityException e) {
                // Any failure to get or initialise the TLS context becomes an AssertionError with
                // no message and no cause attached.
                throw new AssertionError();
            }
            SSLSocketFactory sf = sslContext.getSocketFactory();
            httpClientBuilder.sslSocketFactory(sf);
        }

        // Added as an application interceptor in both branches, so every client built from this
        // builder has it.
        httpClientBuilder.interceptors().add(new RequestInterceptor());

        return httpClientBuilder;
    }

    /**
     * Builds the client lazily from needTLS() and caches it; after startPrepared sets the field to
     * null, the next call builds a new client.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = createHttpClient(needTLS()).build();
        }
        return httpClient;
    }

    public static void startPrepared(RemoteService instance, Context selfWeakRef, BaseRequest request, ResponseHandler mainHandler,
                                     RemoteListener remoteListener, int flags, Intent launchingIntent) {

        // Clearing runs before anything else. With flags 1 and no stop action in the intent, the
        // new request becomes the only one queued.
        if (isClearQueueFlag(flags)) {
            pendingRequests.clear();
        }

        IntentDataSerializer dataSerializer = new IntentDataSerializer(launchingIntent);

        // Rewrites the intent data into a stop with queue clearing, so the branch below takes the
        // stop path and the request passed in is never queued.
        if (isCancelCurrentFlag(flags)) {
            dataSerializer.setStopAction();
            dataSerializer.setClearQueue(true);
        }

        if (dataSerializer.hasStopAction()) {
            instance.stopActionResultReceiver = dataSerializer.getStopActionResultReceiver();

            // Once the posted messages are removed, the handler polls nothing more. Entries still
            // in pendingRequests wait until a later start posts messages for them.
            if (dataSerializer.needClearQueue() && instance.handler != null) {
                Logger.e(TAG, "start removeMessages hasMessages=" + instance.handler.hasMessages(THE_ONLY_ONE_MESSAGE_ID));
                instance.handler.removeMessages(THE_ONLY_ONE_MESSAGE_ID);
                Logger.e(TAG, "finish removeMessages hasMessages=" + instance.handler.hasMessages(THE_ONLY_ONE_MESSAGE_ID));
            }

            TimeProfiler tpFromHorizont = new TimeProfiler("killing httpClient", true);

            // if work is in progress, break it
            if (instance.handler != null && instance.handler.isWorked()) {
                // handleMessage resets this before each request, so it affects only the request
                // running now.
                instance.stopCommandError = true;
                // зачистить пул
                try {
                    // evictAll closes the pooled connections that are idle. If the field was null,
                    // getHttpClient first builds a client just for this call.
                    instance.getHttpClient().connectionPool().evictAll();
                } catch (Exception e) {
                    Logger.e(e);
                }
                // создать новый объект при следующем обращении
                instance.httpClient = null;
            }

            tpFromHorizont.stop();

        } else {
            // The request is queued before the message is sent, so the handler finds it when it
            // polls.
            pendingRequests.add(new QueuedRequest(request, mainHandler, remoteListener));

            // a handler whose thread has quit after its last message takes no more: start a new one
            if (instance.handler == null || !instance.handler.sendEmptyMessage(THE_ONLY_ONE_MESSAGE_ID)) {
                // A new background-priority thread and handler replace the one that quit; the
                // message sent below stands for the request just queued.
                HandlerThread thread = new HandlerThread("IntentService", Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();

                instance.handler = new ServiceHandler(thread.getLooper(), selfWeakRef, instance);

                Message msg = instance.handler.obtainMessage(THE_ONLY_ONE_MESSAGE_ID); // any message can be used
                instance.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Bit test: for flags 2 or 3, (flag & 2) == 2 is true; for 0 or 1 it is false.
     */
    public static boolean isCancelCurrentFlag(int flag) {
        return (flag & FLAG_CANCEL_CURRENT) == FLAG_CANCEL_CURRENT;
    }

    public static boolean isClearQueueFlag(int flag) {
        return (flag & FLAG_CLEAR_QUEUE) == FLAG_CLEAR_QUEUE;
    }

    public static class QueueRunnable implements Runnable {

        public final Context selfWeakRef;

        public QueueRunnable(Context selfWeakRef, RemoteService serviceWeakRef) {
            this.selfWeakRef = selfWeakRef;
            this.serviceWeakRef = serviceWeakRef;
        }

        public final RemoteService serviceWeakRef;

        @Override
        public void run() {
            try {
                // poll returns null at once on an empty queue. This happens when FLAG_CLEAR_QUEUE
                // emptied the queue while messages were still posted.
                QueuedRequest task = (QueuedRequest) getQueue().poll();

                if (task != null) {
                    Logger.i(getTag(), "Start task: " + task);
                    // The task holds the client current at this moment, so a later stop that nulls
                    // httpClient leaves this task's client reference in place.
                    RequestTask currentTask = new RequestTask(serviceWeakRef, selfWeakRef, task, serviceWeakRef.getHttpClient());
                    currentTask.execute();
                } else {
                    Logger.i(getTag(), "Queue is empty");
                }

            } catch (Exception e) {
                // Failures are logged and swallowed, so the handler thread moves on to its next
                // message.
                Logger.e(e);
            }
        }
    }

    public static final class ServiceHandler extends Handler {

        public final Context selfWeakRef;

        public ServiceHandler(Looper looper, Context selfWeakRef, RemoteService serviceWeakRef) {
            super(looper);
            this.selfWeakRef = selfWeakRef;
            this.serviceWeakRef = serviceWeakRef;
        }

        public final RemoteService serviceWeakRef;
        public boolean working = false;

        @Override
        public void handleMessage(Message msg) {

            working = true;

            // Cleared before each request so that a stop aimed at an earlier request does not
            // carry over.
            serviceWeakRef.stopCommandError = false;

            // Called directly rather than posted, so working stays true for as long as run takes.
            new QueueRunnable(selfWeakRef, serviceWeakRef).run();

            working = false;

            // the thread ends once no request waits for it
            if (!hasMessages(THE_ONLY_ONE_MESSAGE_ID)) {
                getLooper().quitSafely();
            }
        }

        public boolean isWorked() {
            return working;
        }
    }

    public abstract IOExecutor getIOExecutor(BaseRequest request);

    /**
     * Задает флаг истечения сессии.
     */
    public abstract void markSessionAsExpired();

}
