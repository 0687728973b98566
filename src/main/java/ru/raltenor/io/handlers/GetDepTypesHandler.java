/*
 * Replaces the deposit type table with rows flattened from the response: one row for each pair of
 * a deposit type and one of its rates. Each type's own fields repeat on every one of its rate
 * rows. A delete of the whole table is queued first, and a new Gson is built on each parse. An
 * error code throws HandlerException before any insert.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.DepTypesResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;

public class GetDepTypesHandler extends JsonHandler {


    public GetDepTypesHandler(String uri) {
        super(uri);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        // Queued first so the table is emptied before the inserts run in list order.
        batchOperations.add(ContentProviderOperation.newDelete(RaltenorContract.DepType.URI_CONTENT).build());

        Gson gson = ParserUtils.newGson();
        DepTypesResponse response = gson.fromJson(jsonReader, DepTypesResponse.class);

        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        // The outer loop walks the types and the inner loop their rates. For example, types with 3
        // and 2 rates give one delete plus 5 inserts. A type with an empty rates array produces no
        // row at all.
        for (int i = 0; i < response.depTypes.length; i++) {
            for (int j = 0; j < response.depTypes[i].rates.length; j++) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RaltenorContract.DepType.URI_CONTENT);
                builder.withValue("credit", response.depTypes[i].credit);
                // Boolean flags are stored as TRUE_VALUE or FALSE_VALUE rather than as raw
                // booleans, while credit is written as it comes.
                builder.withValue("debit", response.depTypes[i].debit ? RaltenorContract.BaseEntity.TRUE_VALUE : RaltenorContract.BaseEntity.FALSE_VALUE);
                builder.withValue("fixed", response.depTypes[i].fixed ? RaltenorContract.BaseEntity.TRUE_VALUE : RaltenorContract.BaseEntity.FALSE_VALUE);
                builder.withValue("multiCurrency", response.depTypes[i].multiCurrency ? RaltenorContract.BaseEntity.TRUE_VALUE : RaltenorContract.BaseEntity.FALSE_VALUE);
                builder.withValue("percentAtTheEnd", response.depTypes[i].percentAtTheEnd ? RaltenorContract.BaseEntity.TRUE_VALUE : RaltenorContract.BaseEntity.FALSE_VALUE);
                builder.withValue("prolongational", response.depTypes[i].prolongational ? RaltenorContract.BaseEntity.TRUE_VALUE : RaltenorContract.BaseEntity.FALSE_VALUE);
                builder.withValue("typeDesc", response.depTypes[i].typeDesc);
                builder.withValue("typeId", response.depTypes[i].typeId);

                builder.withValue("currency", response.depTypes[i].rates[j].currency);
                builder.withValue("period", response.depTypes[i].rates[j].period);
                // rate and startSum are stored as text through String.valueOf.
                builder.withValue("rate", String.valueOf(response.depTypes[i].rates[j].rate));
                builder.withValue("startSum", String.valueOf(response.depTypes[i].rates[j].startSum));

                // Both flags are TRUE_VALUE here, whereas GetCurrentDebtHandler writes local as
                // FALSE_VALUE.
                builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
                builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
                batchOperations.add(builder.build());
            }
        }
        return batchOperations;
    }
}
