/*
 * Parses a cheque response from a JSON stream and turns it into an ordered batch of
 * content-provider operations that replace the cheque state and debt element tables. parse first
 * queues deletes of both tables. It then adds one insert per cheque state, each followed by
 * inserts for that state's debt elements, which carry the state's accCode. The parsed response is
 * also handed back in a Bundle under "extra_results". The Gson instance is created on first use by
 * getGson and reused for later parses on the same handler.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.ChequeDebtElement;
import ru.raltenor.io.resp.ChequeResponse;
import ru.raltenor.io.resp.ChequeState;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TimeProfiler;

public class GetChequeHandler extends CompositeJsonStreamHandler {
    public static final String TAG = GetChequeHandler.class.getName();

    public Gson gson;

    public GetChequeHandler(String uri, String action) {
        super(uri);
    }

    /**
     * Builds one insert into the cheque state table. The column keys are literal strings, so each
     * must match the table's column name exactly as spelled here.
     */
    public final ContentProviderOperation chequeStateOperation(ChequeState chequeState) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(RaltenorContract.ChequeState.URI_CONTENT);

        builder.withValue("acc_code", chequeState.accCode);
        builder.withValue("credit_limit", chequeState.creditLimit);
        builder.withValue("credit_rate", chequeState.creditRate);
        builder.withValue("currency", chequeState.currency);
        builder.withValue("debt_sum", chequeState.debtSum);
        builder.withValue("debt_sum_has_beenc_alculated",
                chequeState.debtSumHasBeenCalculated);
        builder.withValue("end_date", chequeState.endDate);
        builder.withValue("grace_pay_conditiont_ext",
                chequeState.gracePayConditionText);
        builder.withValue("grace_period_end_date", chequeState.gracePeriodEndDate);
        builder.withValue("grace_period_start_date",
                chequeState.gracePeriodStartDate);
        builder.withValue("minimal_pay_calcdate", chequeState.minimalPayCalcDate);
        builder.withValue("minimal_pay_has_been_paid",
                chequeState.minimalPayHasBeenPaid);
        builder.withValue("minimal_pay_max_date", chequeState.minimalPayMaxDate);
        builder.withValue("minimal_pay_sum", chequeState.minimalPaySum);
        builder.withValue("paidin_sum", chequeState.paidInSum);
        builder.withValue("start_date", chequeState.startDate);
        return builder.build();
    }

    /**
     * accCode is taken from the owning cheque state, not from the element, so each debt element
     * row is tied to the state row inserted just before it.
     */
    public final ContentProviderOperation debtElementOperation(ChequeDebtElement debtElement,
                                                          String accCode) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(RaltenorContract.ChequeDebtElements.URI_CONTENT);

        builder.withValue("acc_code", accCode);
        builder.withValue("charge_sum", debtElement.chargeSum);
        builder.withValue("description", debtElement.description);
        builder.withValue("end_sum", debtElement.endSum);
        builder.withValue("repayment_sum", debtElement.repaymentSum);
        builder.withValue("start_sum", debtElement.startSum);

        return builder.build();
    }

    @Override
    public ArgumentsAndBatchOperations parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        // The deletes must come first: operations run in list order, so both tables are cleared
        // before the fresh inserts. Without them, rows from earlier responses would stay alongside
        // the new ones.
        addDeleteOperations(batchOperations);

        TimeProfiler profiler = new TimeProfiler(TAG + " parsing ", true);
        ChequeResponse chequeResponse = getGson().fromJson(jsonReader, ChequeResponse.class);

        // An error response throws before any insert is built, and the local list with the queued
        // deletes is never returned.
        if (chequeResponse.errorCode != null) {
            throw new HandlerException(chequeResponse.createErrorCodeHolder());
        }

        ChequeState chequeState;
        List<ChequeState> sources = chequeResponse.chequeState;
        // A null state list leaves only the two deletes, which empties both tables. For example,
        // states with 3 and 0 debt elements give 7 operations: delete, delete, state 1, its 3
        // elements, then state 2.
        if (sources != null) {
            for (int i = 0, size = sources.size(); i < size; i++) {
                chequeState = chequeResponse.chequeState.get(i);
                batchOperations.add(chequeStateOperation(chequeState));

                List<ChequeDebtElement> debtElements = chequeState.debtElements;
                if (debtElements != null) {
                    for (ChequeDebtElement debtElement : debtElements) {
                        batchOperations.add(debtElementOperation(debtElement, chequeState.accCode));
                    }
                }
            }
        }
        profiler.stop();

        ArgumentsAndBatchOperations result = new ArgumentsAndBatchOperations();
        result.resultArguments = new Bundle();
        // The full parsed response goes back to the caller alongside the batch, so screens can
        // read it without querying the tables.
        result.resultArguments.putSerializable("extra_results", chequeResponse);
        result.batchOperations = batchOperations;
        return result;
    }

    /**
     * Both deletes have no selection, so nothing limits them to particular rows.
     */
    public final void addDeleteOperations(ArrayList<ContentProviderOperation> result) {
        result.add(ContentProviderOperation.newDelete(RaltenorContract.ChequeState.URI_CONTENT).build());
        result.add(ContentProviderOperation.newDelete(RaltenorContract.ChequeDebtElements.URI_CONTENT).build());
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }
}
