/*
 * Sends a document-prepare request for a payment or service document and merges the parsed reply
 * into results. Before the document fields are added, it queries a content provider for a ticket
 * and attaches it when one is found. The document type extra decides the outcome: a listed DocType
 * sends the request, and anything else raises a HandlerException carrying an error code. bindExtra
 * writes the two extras that execute reads back.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import ru.raltenor.RaltenorApplication;
import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetDocPrepareHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PrepareDocumentExecutor extends RequestExecutor {
    public static final String TAG = PrepareDocumentExecutor.class.getSimpleName();

    public static final String EXTRA_DOCUMENT_TYPE = "document_type";
    /**
     * EXTRA_DOCUMENT_TYPE also selects the dispatch branch in execute, so its value must match a
     * listed DocType name for the request to be sent.
     */
    public static final String EXTRA_DOCUMENT = "document";

    public PrepareDocumentExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(
        final Intent intent,
        final String documentType,
        final String document
    ) {
        intent.putExtra(EXTRA_DOCUMENT, document);
        intent.putExtra(EXTRA_DOCUMENT_TYPE, documentType);
    }

    /**
     * This content URI is queried in execute with no projection or selection; TICKET_COLUMN names
     * the column whose first row holds the ticket.
     */
    public static final String APAY_AUTHORITY = "content://ru.raltenor.sbp_client.AUTH_PROVIDER";
    public static final String TICKET_COLUMN = "TICKET_COLUMN_NAME";

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        RequestBuilder builder = RequestHelper.newPrepareDocument(token);

        builder.addUuid(getDeviceUUID());

        // The query runs in try-with-resources so the cursor is closed on every path, including
        // when reading it throws.
        try (Cursor cursor = RaltenorApplication.instance
            .getContentResolver()
            .query(
                Uri.parse(APAY_AUTHORITY),
                null,
                null,
                null,
                null
            )
        ) {
            // ticket is local to this block; only addApayTicket carries it out, so nothing after
            // the lookup can tell whether a ticket was found.
            String ticket = null;
            // A null cursor, which ContentResolver.query returns when no provider answers, or an
            // empty cursor leaves the request without a ticket.
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; getColumnIndex returns -1 when the column is
                // missing.
                final int ticketIdx = cursor.getColumnIndex(TICKET_COLUMN);
                ticket = cursor.getString(ticketIdx);
                builder.addApayTicket(ticket);
            }
        } catch (Exception e) {
            // Any failure in the ticket lookup is logged, and the request still goes out without a
            // ticket.
            Log.e(TAG, e.getLocalizedMessage());
        }

        final String documentType = intent.getStringExtra(EXTRA_DOCUMENT_TYPE);
        builder.addDocType(documentType);

        // The document text is passed through as given; it is not parsed or validated here.
        final String document = intent.getStringExtra(EXTRA_DOCUMENT);
        builder.addDocContent(document);

        // Types match by enum constant name ignoring case, so "ib_card_pay" selects IB_CARD_PAY.
        // Every listed branch sends the same request through a fresh GetDocPrepareHandler; the
        // branches differ only in which names they accept, so supporting another type means adding
        // a branch here.
        if (DocType.IB_CONV_FIX_RATE.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            // Reply entries overwrite any same-named keys already in results.
            results.putAll(subResult);
        } else if (DocType.IB_CONV_MDEP.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_PAY_RUB.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_OUR_ACC_TRANSFER.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_CARD_PAY.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_INSIDE_PAY_RUB.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_REQ_IDEP.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_REQ_MDEP.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_CANCEL_IDEP.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_CANCEL_MDEP.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_REFUEL_IDEP.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_CARD2CARD.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_C2C_FAST_PAY.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_C2C_FAST_PAY_RECEIVE.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_DEFAULT_BANK_CANCEL.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_BANK_FAST_PAY.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_REQ_GROUP_CARD_LIM_MODIFY.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_CARD_BLOCK.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_UNBLOCK_CARD_STATEMENT.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_UNBLOCK_DCARD_STATEMENT.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_REQ_PUSH_ACTIVATE.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_REQ_SMS_PHONE.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.CHANGE_PIN.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_WESTERN_UNION.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_WESTERN_UNION_PAY.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.IB_WESTERN_MTCN.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else if (DocType.VIRT_CARD_CVV.name().equalsIgnoreCase(documentType)) {
            final Bundle subResult = executor.execute(builder.build(), new GetDocPrepareHandler());
            results.putAll(subResult);
        } else {
            // Code 4 is used when the type extra is null or empty, since TextUtils.isEmpty treats
            // both alike, and code 7 when it is present but unlisted; for example "foo" gives 7
            // with the message "no such document_type=foo".
            int code = 4;
            if (!TextUtils.isEmpty(documentType)) {
                code = 7;
            }
            String message = "no such document_type=" + documentType;
            // The exception is thrown before builder.build() is called, so nothing is sent,
            // although the provider query above has already run.
            throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(code, message));
        }
    }
}
