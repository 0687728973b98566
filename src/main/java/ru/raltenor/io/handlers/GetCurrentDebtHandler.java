/*
 * Parses the current-debt JSON and produces one update per debt entry, writing its figures into
 * the account row whose number equals the entry's accCode. Nothing is inserted, so an entry with
 * no matching account row changes nothing. An error code in the response throws HandlerException
 * before any operation is built. The response and each entry are logged as JSON after being
 * re-serialized by the same Gson.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.CurrentDebt;
import ru.raltenor.io.resp.CurrentDebtResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;

public class GetCurrentDebtHandler extends JsonHandler {
    public static final String TAG = GetCurrentDebtHandler.class.getSimpleName();

    /**
     * Built once in the constructor. The date pattern ends in Z, so timestamps must carry a
     * numeric zone offset such as +0300 after the seconds.
     */
    public Gson gson;

    public GetCurrentDebtHandler(String uri) {
        super(uri);
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(final JsonReader jsonReader, ContentResolver resolver)
            throws HandlerException {
        final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

        CurrentDebtResponse currDebtResponse = gson.fromJson(jsonReader, CurrentDebtResponse.class);
        // The response is re-serialized by the same Gson, so logged dates appear in the configured
        // pattern rather than as they arrived.
        Logger.e(TAG, "req=GET /me/current_debt resp=" + gson.toJson(currDebtResponse));

        if (currDebtResponse.errorCode != null) {
            throw new HandlerException(currDebtResponse.createErrorCodeHolder());
        }

        // The list is iterated with no null check, so a response with no error code and no
        // currentDebtState list makes this loop throw NullPointerException instead of returning an
        // empty batch.
        for (CurrentDebt currentDebt : currDebtResponse.currentDebtState) {

            Logger.e(TAG, "accDetails=" + gson.toJson(currentDebt));
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(RaltenorContract.Account.URI_CONTENT);
            final String whereNumberClause = "number=?";
            // The selection matches on account number, so each entry updates only rows with that
            // number. If none match, the operation still runs but affects zero rows.
            builder.withSelection(whereNumberClause, new String[]{currentDebt.accCode});

            builder.withValue("amnt_sum", currentDebt.amntSum);
            builder.withValue("bill_date", currentDebt.billDate);
            builder.withValue("credit_limit", currentDebt.creditLimit);
            builder.withValue("credit_rate", currentDebt.creditRate);
            builder.withValue("credit_rate_next_month", currentDebt.creditRateNextMonth);
            builder.withValue("debt_tot", currentDebt.debtTot);
            builder.withValue("is_debt_tot_calced", currentDebt.isDebtTotCalced);
            builder.withValue("is_grace_closed", currentDebt.isGraceClosed);
            builder.withValue("grace_date", currentDebt.graceDate);
            builder.withValue("grace_rest", currentDebt.graceRest);
            builder.withValue("is_grace_period_completed", currentDebt.isGracePeriodCompleted);
            builder.withValue("is_grace_period_ended", currentDebt.isGracePeriodEnded);
            builder.withValue("hold_amount", currentDebt.holdAmount);
            builder.withValue("is_min_pay_deposited", currentDebt.isMinPayDeposited);
            builder.withValue("min_pay_lastpay", currentDebt.minPayLastpay);
            builder.withValue("min_pay_rest", currentDebt.minPayRest);
            builder.withValue("min_pay_sum", currentDebt.minPaySum);
            builder.withValue("is_month_open", currentDebt.isMonthOpen);
            builder.withValue("rep_date", currentDebt.repDate);
            builder.withValue("is_rep_success", currentDebt.isRepSuccess);

            builder.withValue("tbl_comm", currentDebt.tblComm);
            builder.withValue("tbl_gosposhlina", currentDebt.tblGosposhlina);
            builder.withValue("tbl_gosposhlina2", currentDebt.tblGosposhlina2);
            builder.withValue("tbl_gosposhlina3", currentDebt.tblGosposhlina3);
            builder.withValue("tbl_ost_ssud_discount", currentDebt.tblOstSsudDiscount);
            builder.withValue("tbl_ost_ssud_nodiscount", currentDebt.tblOstSsudNodiscount);
            builder.withValue("tbl_percthis_sum", currentDebt.tblPercthisSum);
            builder.withValue("tbl_rest_cred", currentDebt.tblRestCred);
            builder.withValue("txt_grace_send", currentDebt.txtGraceSend);
            builder.withValue("available_sum", currentDebt.availableSum);
            builder.withValue("available_to_date", currentDebt.availableToDate);
            builder.withValue("balance", currentDebt.balance);
            // The column name is shorter than the field it takes, monthContinuousDebt.
            builder.withValue("month_cont_debt", currentDebt.monthContinuousDebt);
            // Every updated row gets synced set to TRUE_VALUE and local set to FALSE_VALUE, the
            // opposite local value from the rows GetDepTypesHandler inserts.
            builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
            builder.withValue("local", RaltenorContract.BaseEntity.FALSE_VALUE);
            batchOperations.add(builder.build());
        }
        return batchOperations;
    }
}
