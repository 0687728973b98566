/*
 * Keeps the server session alive by pinging at most once every 60 seconds while the static running
 * flag is set. On PING_SERVER, work checks the time since lastPingTime and, if due, asks Ticket
 * for the current login; the callback skips demo and guest tickets, marks the session expired if
 * it already timed out, and otherwise sends a ping carrying the ticket and device UUID. An error
 * response or a session-expired error code marks the session expired, and any other successful
 * response refreshes the ticket. running and lastPingTime are static and volatile, so every
 * instance shares them, while the HTTP client is created lazily for each instance.
 */
package ru.raltenor.service;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import ru.raltenor.io.Executor;
import ru.raltenor.io.ExecutorFactory;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PingResponse;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract.Ticket;
import ru.raltenor.provider.RaltenorContract.Ticket.Callback;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.Logger;

/**
 * Сервис периодического пинга на сервер, если данный режим достуен для пользователя.
 */
public class PingService {

    public static final String TAG = PingService.class.getSimpleName();

    /**
     * Values accepted by work; any other value is ignored.
     */
    public static final int PING_SERVER = 1;
    public static final int UPDATE_PING_TIME = 2;

    /**
     * elapsedRealtime in milliseconds of the last completed ping; it starts at 0, so the first
     * check is due once the device has been up for more than 60 s.
     */
    public static volatile long lastPingTime;
    public static volatile boolean running = true;

    public Context context;
    public OkHttpClient okHttpClient;

    public static void onStart() {
        PingService.start();
    }

    public static void onStop() {
        PingService.stopService();
    }

    public static void start() {
        running = true;
    }

    public static void stopService() {
        running = false;
    }

    public PingService(Context context) {
        this.context = context;
    }

    /**
     * Returns at once while running is false; UPDATE_PING_TIME restarts the 60 s window without
     * any network request.
     */
    public void work(int what) {
        if (!running) {
            return;
        }

        switch (what) {
            case PING_SERVER:
                refreshTicketIfDue();
                break;
            case UPDATE_PING_TIME:
                lastPingTime = SystemClock.elapsedRealtime();
                Ticket.updateTicket(context, null);
                break;
            default:
                // NOP
        }
    }

    public final void refreshTicketIfDue() {
        long currentTime = SystemClock.elapsedRealtime();
        // With lastPingTime 100000, a check at 150000 does nothing because 160000 < 150000 is
        // false, while a check at 160001 asks for the ticket.
        if (lastPingTime + 60000 < currentTime) {
            Ticket.getTicket(context, new TicketCallback());
        }
    }

    public class TicketCallback implements Callback<LoginResponse> {

        @Override
        public void callbackInBackground(Context context, LoginResponse response) {
            // Demo and guest tickets are never pinged and lastPingTime stays unchanged, so the
            // next PING_SERVER asks for the ticket again.
            if (!response.isDemoTicket() && !response.isGuestTicket()) {
                ContentResolver contentResolver = context.getContentResolver();
                Executor executor = ExecutorFactory.createExecutor(context, getOkHttpClient(), contentResolver);
                // A session that already timed out is marked expired without sending any request.
                if (response.isSessionExpiredByTimeout()) {
                    markSessionExpired(true);
                    return;
                }
                ping(executor, response);
            }
        }

    }

    public final void ping(Executor executor, LoginResponse loginResponse) {
        try {
            Request request = buildPingRequest(loginResponse.ticket);
            // The handler parses the reply into a PingResponse, which is read back from the
            // "extra_results" entry of the returned bundle.
            Bundle data = executor.execute(request, createPingHandler());
            PingResponse response = extractPingResponse(data);
            if (hasError(response)) {
                // When called from TicketCallback this flag is always false, since a timed-out
                // login returns before ping is reached.
                markSessionExpired(loginResponse.isSessionExpiredByTimeout());
            } else {
                updateSession();
            }
            // The timestamp advances only after a parsed response, error or not; an exception
            // leaves it unchanged, so the next due check retries.
            lastPingTime = SystemClock.elapsedRealtime();
        } catch (HandlerException e) {
            Logger.e(TAG, "Ping request failed", e);
            // Only a HandlerException whose message parses as the server's session-expired code
            // marks the session expired; other failures are just logged.
            if (isSessionExpiredError(e)) {
                markSessionExpired(loginResponse.isSessionExpiredByTimeout());
            }
        } catch (Exception e) {
            Logger.e(TAG, Logger.getStackTraceString(e));
        }
    }

    public final BaseBundleHandler createPingHandler() {
        return new BaseBundleHandler(PingResponse.class, "GET /me/ping");
    }

    public final PingResponse extractPingResponse(Bundle data) {
        return (PingResponse) data.getSerializable("extra_results");
    }

    /**
     * Any non-null errorCode counts as an error; response itself must be non-null.
     */
    public final boolean hasError(PingResponse response) {
        return response.errorCode != null;
    }

    public final Request buildPingRequest(String ticket) {
        RequestBuilder builder = RequestHelper.newPing(ticket);
        builder.addUuid(IdUtils.getDeviceUUID(context));
        return builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        // The client is built on first use and reused for every later ping from this instance.
        if (okHttpClient == null) {
            okHttpClient = CustomIntentService.createHttpClient(context);
        }
        return okHttpClient;
    }

    public final boolean isSessionExpiredError(HandlerException e) {
        if (!ErrorCodes.isErrorCode(e.getMessage())) {
            return false;
        }
        return ErrorCodes.isCodeServerSessionExpired(ErrorCodes.getErrorCode(e.getMessage()));
    }

    public final void markSessionExpired(boolean expiredByTimeout) {
        Ticket.markSessionExpired(context, null, false, expiredByTimeout);
        Logger.d(TAG, "Session is expired");
    }

    public final void updateSession() {
        Ticket.updateTicket(context, null);
        Logger.d(TAG, "Update session");
    }

}
