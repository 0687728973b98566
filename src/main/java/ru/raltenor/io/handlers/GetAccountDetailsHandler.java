/*
 * Turns the account balance-details reply into one update per account. Each update matches local
 * Account rows by number and overwrites their balance-related columns. parse deserializes the
 * reply and throws HandlerException on a server errorCode. Otherwise it hands the
 * accBalanceDetails array to buildOperations, which calls buildUpdateOperation once for each
 * element. Every updated row is also marked as synced and not local.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.AccDetails;
import ru.raltenor.io.resp.AccDetailsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class GetAccountDetailsHandler extends JsonHandler {
    public static final String TAG = GetAccountDetailsHandler.class.getSimpleName();

    /**
     * This handler's own Gson, used both to deserialize the reply and to log it.
     */
    public Gson gson = ParserUtils.newGson();

    public GetAccountDetailsHandler(String authority) {
        super(authority);

    }

    /**
     * Builds one operation per element, in array order; an empty array gives an empty list.
     */
    public final ArrayList<ContentProviderOperation> buildOperations(AccDetails[] accDetails) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (AccDetails details : accDetails) {
            operations.add(buildUpdateOperation(details));
        }
        return operations;
    }

    /**
     * Logs the element, then builds an update for the Account rows whose number equals the
     * element's account field.
     */
    public final ContentProviderOperation buildUpdateOperation(AccDetails accDetails) {
        Logger.e(TAG, "accDetails=" + gson.toJson(accDetails));
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(RaltenorContract.Account.URI_CONTENT);
        // Rows are matched only by account number; if no row matches, the update changes nothing
        // and no row is inserted.
        builder.withSelection("number=?", new String[]{accDetails.account});
        builder.withValue("dostupno", accDetails.availableSum);
        builder.withValue("balance_date", accDetails.availableToDate);
        builder.withValue("ostatok_na_schete", accDetails.balance);
        builder.withValue("credit_limit", accDetails.creditLimit);
        builder.withValue("zadoljennost", accDetails.debtRemainder);
        builder.withValue("zarezervirovano", accDetails.reservedSum);
        builder.withValue("curr_discnt_rate", accDetails.currNoDiscntRate);
        builder.withValue("month_cont_debt", accDetails.monthContinuousDebt);
        builder.withValue("min_payment_amount", accDetails.minPaymentAmount);
        builder.withValue("min_payment_date", accDetails.minPaymentDate);

        // These flags record that the row now matches server data and is not a local-only change.
        builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
        builder.withValue("local", RaltenorContract.BaseEntity.FALSE_VALUE);

        return builder.build();
    }


    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader jsonStream, ContentResolver cr) throws HandlerException {
        AccDetailsResponse response = gson.fromJson(jsonStream, AccDetailsResponse.class);
        Logger.e(TAG, "req=GET /me/accs resp=" + gson.toJson(response));

        // The check runs after the reply has been logged, so error replies are logged too.
        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        // The operations are returned to the caller; this method does not apply them.
        return buildOperations(response.accBalanceDetails);
    }

}
