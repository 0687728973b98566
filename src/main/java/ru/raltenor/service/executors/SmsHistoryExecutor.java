package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.SmsGetHistoryHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class SmsHistoryExecutor extends RequestExecutor {
    public static final String EXTRA_SHOW_LAST = "show_last";
    public static final String EXTRA_TILL_ID = "till_id";
    public static final String EXTRA_DATE_FROM = "date_from";
    public static final String EXTRA_DATE_TO = "date_to";

    public static final String TAG = "SmsHistoryExecutor";

    public SmsHistoryExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * Only non-null arguments are stored. A missing extra later becomes null in the request,
     * instead of 0 or an empty string.
     */
    public static void bindExtra(Intent intent, Integer show_last, Long till_id, String date_from, String date_to) {
        if(show_last != null)
            intent.putExtra(EXTRA_SHOW_LAST, show_last);
        if(date_from != null)
            intent.putExtra(EXTRA_DATE_FROM, date_from);
        if(date_to != null)
            intent.putExtra(EXTRA_DATE_TO, date_to);
        if (till_id != null)
            intent.putExtra(EXTRA_TILL_ID, till_id);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {

        // hasExtra separates an absent value from a stored 0, so the request receives null rather
        // than 0.
        Integer show_last = null;
        if (intent.hasExtra(EXTRA_SHOW_LAST)) {
            show_last = intent.getIntExtra(EXTRA_SHOW_LAST, 0);
        }

        Long till_id = null;
        if (intent.hasExtra(EXTRA_TILL_ID)) {
            till_id = intent.getLongExtra(EXTRA_TILL_ID, 0);
        }

        String date_from = null;
        if (intent.hasExtra(EXTRA_DATE_FROM)) {
            date_from = intent.getStringExtra(EXTRA_DATE_FROM);
        }

        String date_to = null;
        if (intent.hasExtra(EXTRA_DATE_TO)) {
            date_to = intent.getStringExtra(EXTRA_DATE_TO);
        }

        RequestBuilder requestBuilder = RequestHelper.newGetSmsHistory(jwt, show_last, till_id, date_from, date_to);
        requestBuilder.addUuid(getDeviceUUID());
        // The second argument is true only when no till_id was given, meaning a first page rather
        // than a continuation.
        SmsGetHistoryHandler smsGetHistoryHandler = new SmsGetHistoryHandler("ru.raltenor", till_id == null);
        // The result is not copied into the bundle, so the returned Bundle stays empty. The
        // handler's own side effects carry the data.
        executor.execute(requestBuilder.build(), smsGetHistoryHandler);
    }
}
