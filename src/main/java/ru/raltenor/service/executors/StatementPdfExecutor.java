package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetPdfHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class StatementPdfExecutor extends RequestExecutor {
    public static final String ACCOUNT_EXTRA = "ACCOUNT_EXTRA";
    public static final String DATE_FROM_EXTRA = "DATE_FROM_EXTRA";
    public static final String DATE_TO_EXTRA = "DATE_TO_EXTRA";
    public static final String CARDS_ID_EXTRA = "CARDS_ID_EXTRA";

    public static final String TAG = "GET /generate/statement_pdf";

    public StatementPdfExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * Date_to is written twice with the same value, so the second write has no effect.
     */
    public static void bindExtra(Intent intent, String account, String date_from, String date_to, ArrayList<String> cardsID) {
        intent.putExtra(ACCOUNT_EXTRA, account);
        intent.putExtra(DATE_FROM_EXTRA, date_from);
        intent.putExtra(DATE_TO_EXTRA, date_to);
        intent.putExtra(DATE_TO_EXTRA, date_to);
        intent.putStringArrayListExtra(CARDS_ID_EXTRA, cardsID);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // The device UUID is passed into the constructor here rather than added through addUuid.
        RequestBuilder builder = RequestHelper.newStatementPdf(jwt, getDeviceUUID());
        builder.addAccount(intent.getStringExtra(ACCOUNT_EXTRA));
        builder.addDate_from(intent.getStringExtra(DATE_FROM_EXTRA));
        builder.addDate_to(intent.getStringExtra(DATE_TO_EXTRA));
        ArrayList<String> cardsId = intent.getStringArrayListExtra(CARDS_ID_EXTRA);
        // Card ids are optional. The request is sent without them when the list was not bound.
        if (cardsId != null)
            builder.addCardsId(cardsId);
        // TAG doubles as the request label passed to the handler.
        GetPdfHandler pdf_handler = new GetPdfHandler(getContext(), TAG);
        bundle.putAll(executor.execute(builder.build(), pdf_handler));
    }
}
