/*
 * Replaces the locally stored archived cards with the cards in the server reply. parse queues a
 * delete of all ArchivedCard rows and deserializes the reply as a LoginResponse. It then passes
 * that to addAccountsCardOperationFromLoginResponse, which throws on a server errorCode and
 * otherwise appends one ArchivedCard insert for each card of each account. No Account rows are
 * written; account data is read only for the accAccountable flag.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonHandler;
import ru.raltenor.io.resp.AccsAccCardsItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Хендлер для получения списка архивных карт
 */
public class GetArchivedCardsHandler extends JsonHandler {
    public final static String TAG = GetArchivedCardsHandler.class.getSimpleName();
    /**
     * Prefix of the log line written for each reply.
     */
    public static final String TAG_LOG_RESP="req=GET /archived resp=";

    /**
     * This handler's own Gson, used to parse the reply and to log it.
     */
    public Gson gson = ParserUtils.newGson();

    public GetArchivedCardsHandler(String authority) {
        super(authority);

    }

    /**
     * Checks the errorCode before anything is appended, and creates a new list when operations is
     * null. For example, accounts with two cards and with a null card list give 2 inserts; after
     * parse's leading delete, that makes 3 operations in total.
     */
    public final ArrayList<ContentProviderOperation> addAccountsCardOperationFromLoginResponse(LoginResponse response, ArrayList<ContentProviderOperation> operations) throws HandlerException {
        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        if (operations == null)
            operations = new ArrayList<ContentProviderOperation>();


        for (AccsAccCardsItem accsAccCardsItem : response.accounts) {
            // The builder is reassigned for each card; an account with no cards never sets it.
            ContentProviderOperation.Builder b = null;
            // A null card list means the account contributes no rows.
            if (accsAccCardsItem.cards != null) {
                for (AccsCardItem accsCardItem : accsAccCardsItem.cards) {

                    // Each card becomes an insert into the ArchivedCard table, not the Card table.
                    b = ContentProviderOperation.newInsert(RaltenorContract.ArchivedCard.URI_CONTENT);
                    b.withValue("account_number", accsCardItem.accountCode);
                    b.withValue("card_id", accsCardItem.id);
                    b.withValue("card_num", accsCardItem.number);
                    b.withValue("card_type", accsCardItem.type);
                    b.withValue("virtual", accsCardItem.virtual);
                    b.withValue("pay_system", accsCardItem.paySystem);
                    b.withValue("date_expired", accsCardItem.dateOfExpire);
                    b.withValue("embossed_name", accsCardItem.embossedName);
                    b.withValue("is_active", accsCardItem.active);
                    b.withValue("pinChangeNeeded", accsCardItem.pinChangeNeeded);
                    b.withValue("pinChangePossible", accsCardItem.pinChangePossible);
                    b.withValue("pinChangeInProgress", accsCardItem.pinChangeInProgress);
                    // The owning account's cashOnly flag is stored with each card, with null
                    // stored as false.
                    b.withValue("accAccountable", accsAccCardsItem.account.cashOnly != null ? accsAccCardsItem.account.cashOnly : false);
                    b.withValue("is_expired", accsCardItem.expired);
                    b.withValue("is_suppl", accsCardItem.supplementary);
                    b.withValue("photo", accsCardItem.photo);
                    b.withValue("status_code", accsCardItem.statusCode);
                    b.withValue("status_code_gen", accsCardItem.codeGenStatus);
                    b.withValue("status_desc", accsCardItem.statusDesc);
                    b.withValue("dep_name", accsCardItem.depName);
                    b.withValue("valid_from", accsCardItem.validFrom);
                    b.withValue("is_display_card", accsCardItem.isDisplayCard);
                    // Unlike GetAccountsHandler's card rows, these rows get no acc_classified
                    // value.
                    b.withValue("local", RaltenorContract.BaseEntity.FALSE_VALUE);
                    b.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
                    operations.add(b.build());
                }
            }
        }

        return operations;
    }


    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader jsonStream, ContentResolver cr) throws HandlerException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // This delete has no selection, so it targets every ArchivedCard row; it is first in the
        // list, so it runs before the inserts.
        ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(RaltenorContract.ArchivedCard.URI_CONTENT);
        operations.add(b.build());

        LoginResponse response = gson.fromJson(jsonStream, LoginResponse.class);
        // The reply is logged before the errorCode check, so error replies are logged too.
        Logger.e(TAG, TAG_LOG_RESP + gson.toJson(response));
        return addAccountsCardOperationFromLoginResponse(response, operations);
    }

}
