package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.DepHistoryResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves the history of internet deposits: the last show_last of them, limited to a period
 * when both dates are given.
 */
public class DepHistoryExecutor extends RequestExecutor {

    public static final String TAG = "DepHistoryExecutor";
    public static final String EXTRA_SHOW_LAST = "show_last";
    public static final String EXTRA_DATE_FROM = "date_from";
    public static final String EXTRA_DATE_TO = "date_to";

    public DepHistoryExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, Integer showLast, String dateFrom, String dateTo) {
        if (showLast != null) {
            intent.putExtra(EXTRA_SHOW_LAST, showLast);
        }
        if (!TextUtils.isEmpty(dateFrom) && !TextUtils.isEmpty(dateTo)) {
            intent.putExtra(EXTRA_DATE_FROM, dateFrom);
            intent.putExtra(EXTRA_DATE_TO, dateTo);
        }
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        Integer showLast = null;
        if (intent.hasExtra(EXTRA_SHOW_LAST)) {
            showLast = intent.getIntExtra(EXTRA_SHOW_LAST, DEFAULT_SHOW_LAST);
        }

        RequestBuilder builder = RequestHelper.newGetDepHistory(token, showLast,
                intent.getStringExtra(EXTRA_DATE_FROM), intent.getStringExtra(EXTRA_DATE_TO));
        builder.addUuid(getDeviceUUID());

        BaseBundleHandler handler = new BaseBundleHandler(DepHistoryResponse.class, "GET /me/idep.history");

        result.putAll(executor.execute(builder.build(), handler));
    }
}
