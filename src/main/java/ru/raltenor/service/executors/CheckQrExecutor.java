package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.QrCheck;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Asks whether the QR confirmation of a document has been done; the caller polls while the status
 * is in progress.
 */
public class CheckQrExecutor extends RequestExecutor {

    public static final String TAG = "CheckQrExecutor";
    public static final String EXTRA_PK = "pk";
    public static final String EXTRA_START_TIME = "start_time";

    public CheckQrExecutor(RemoteService service, String token) {
        super(service, token);
    }

    /**
     * @param pk        key of the QR confirmation from the show request
     * @param startTime time the checking started, in the server date format
     */
    public static void bindExtra(Intent intent, String pk, String startTime) {
        intent.putExtra(EXTRA_PK, pk);
        intent.putExtra(EXTRA_START_TIME, startTime);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newCheckQr(token,
                intent.getStringExtra(EXTRA_PK), intent.getStringExtra(EXTRA_START_TIME));
        builder.addUuid(getDeviceUUID());

        BaseBundleHandler handler = new BaseBundleHandler(QrCheck.class, "GET /me/qr.check");

        result.putAll(executor.execute(builder.build(), handler));
    }
}
