/*
 * Loads five tax dictionaries (bases, kbk codes, periods, statuses and types) from a response into
 * content-provider operations plus a result bundle. On the first successful parse while
 * clearPending is set, the batch opens with deletes of all five tables. Every received item then
 * becomes an insert of code, description and a lowercased description. Because clearPending is
 * switched off after use, one handler instance can process several responses in turn and wipes
 * only before the first.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.TaxBasisItem;
import ru.raltenor.io.resp.TaxKbkItem;
import ru.raltenor.io.resp.TaxPaymentsResponse;
import ru.raltenor.io.resp.TaxPeriodsItem;
import ru.raltenor.io.resp.TaxStatusItem;
import ru.raltenor.io.resp.TaxTypesItem;
import ru.raltenor.provider.DictionaryProvider;

public class GetTaxPaymentsHandler extends CompositeJsonStreamHandler {

    public static final String TAG = "GetTaxPaymentsHandler";
    /**
     * Shared across parse calls. Date fields expect a numeric zone offset after the seconds.
     */
    public Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    /**
     * State that persists between calls. For example, a handler built with one argument parses
     * response A and emits five deletes plus inserts, then parses response B and emits inserts
     * only.
     */
    public boolean clearPending = true;

    public GetTaxPaymentsHandler(final String requestLine) {
        super(requestLine);
    }

    /**
     * Passing false skips the wipe entirely, so received items are added to whatever the tables
     * already hold.
     */
    public GetTaxPaymentsHandler(final String requestLine, boolean clear) {
        super(requestLine);
        clearPending = clear;
    }

    @Override
    public ArgumentsAndBatchOperations parse(final JsonReader reader, final ContentResolver resolver)
            throws HandlerException {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        final TaxPaymentsResponse response = gson.fromJson(reader, TaxPaymentsResponse.class);
        ContentProviderOperation.Builder op;

        // Checked before the wipe, so a failed response leaves clearPending true and the next call
        // still clears the tables.
        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        // The deletes must sit ahead of the inserts in the batch; if placed after, they would
        // erase the rows just added.
        if (clearPending) {
            operations.add(ContentProviderOperation.newDelete(DictionaryProvider.TaxBasis.URI_CONTENT).build());
            operations.add(ContentProviderOperation.newDelete(DictionaryProvider.TaxKbk.URI_CONTENT).build());
            operations.add(ContentProviderOperation.newDelete(DictionaryProvider.TaxPeriods.URI_CONTENT).build());
            operations.add(ContentProviderOperation.newDelete(DictionaryProvider.TaxStatus.URI_CONTENT).build());
            operations.add(ContentProviderOperation.newDelete(DictionaryProvider.TaxTypes.URI_CONTENT).build());
            clearPending = false;
        }
        // A null or empty array skips that dictionary, and after a wipe this leaves the table
        // empty.
        if (response.bases != null && response.bases.length > 0) {
            for (TaxBasisItem item : response.bases) {
                op = ContentProviderOperation.newInsert(DictionaryProvider.TaxBasis.URI_CONTENT);
                op.withValue("code", item.code);
                op.withValue("description", item.description);
                // description must be non-null, and the lowercase copy uses the default locale.
                op.withValue("description_lc", item.description.toLowerCase());
                operations.add(op.build());
            }
        }
        if (response.kbkCodes != null && response.kbkCodes.length > 0) {
            for (TaxKbkItem item : response.kbkCodes) {
                op = ContentProviderOperation.newInsert(DictionaryProvider.TaxKbk.URI_CONTENT);
                op.withValue("code", item.code);
                op.withValue("description", item.description);
                op.withValue("description_lc", item.description.toLowerCase());
                operations.add(op.build());
            }
        }
        if (response.periods != null && response.periods.length > 0) {
            for (TaxPeriodsItem item : response.periods) {
                op = ContentProviderOperation.newInsert(DictionaryProvider.TaxPeriods.URI_CONTENT);
                op.withValue("code", item.code);
                op.withValue("description", item.description);
                op.withValue("description_lc", item.description.toLowerCase());
                operations.add(op.build());
            }
        }
        if (response.statuses != null && response.statuses.length > 0) {
            for (TaxStatusItem item : response.statuses) {
                op = ContentProviderOperation.newInsert(DictionaryProvider.TaxStatus.URI_CONTENT);
                op.withValue("code", item.code);
                op.withValue("description", item.description);
                op.withValue("description_lc", item.description.toLowerCase());
                operations.add(op.build());
            }
        }
        if (response.types != null && response.types.length > 0) {
            for (TaxTypesItem item : response.types) {
                op = ContentProviderOperation.newInsert(DictionaryProvider.TaxTypes.URI_CONTENT);
                op.withValue("code", item.code);
                op.withValue("description", item.description);
                op.withValue("description_lc", item.description.toLowerCase());
                operations.add(op.build());
            }
        }

        // Operations are only built here. They take effect when the caller applies the batch.
        ArgumentsAndBatchOperations result = new ArgumentsAndBatchOperations();
        result.batchOperations = operations;
        Bundle resultArgs = new Bundle();
        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }
        // The parsed response is passed back under extra_results alongside the operations.
        resultArgs.putSerializable("extra_results", response);
        result.resultArguments = resultArgs;

        return result;
    }

}
