/*
 * Rebuilds the local Account and Card tables from an auth reply. parse first queues a delete of
 * every Account row and every Card row. It then deserializes the reply as a LoginResponse and
 * passes it to the static addAccountsCardOperationFromLoginResponse. That method appends one
 * Account insert for each account, each followed by one Card insert for each of that account's
 * cards. Because the deletes come first in the list, applying it in order replaces the old rows
 * with the reply's data.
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
 * Хендлер для получения списка счетов и карт
 */
public class GetAccountsHandler extends JsonHandler {
    public final static String TAG = GetAccountsHandler.class.getSimpleName();

    /**
     * This handler's own Gson, used both to parse the reply and to log it.
     */
    public Gson gson = ParserUtils.newGson();

    public GetAccountsHandler(String authority) {
        super(authority);

    }

    /**
     * Throws on a server errorCode before anything is appended. When operations is null, it
     * creates a new list; it returns the list it appended to. For example, two accounts with three
     * cards and no cards give 2 account inserts plus 3 card inserts, so 5 operations are appended.
     */
    public static ArrayList<ContentProviderOperation> addAccountsCardOperationFromLoginResponse(LoginResponse response, ArrayList<ContentProviderOperation> operations) throws HandlerException {
        if (response.errorCode != null) {
            throw new HandlerException(response.createErrorCodeHolder());
        }

        if (operations == null)
            operations = new ArrayList<ContentProviderOperation>();

        for (AccsAccCardsItem accsAccCardsItem : response.accounts) {

            // Each account becomes one insert whose values are copied from the reply's account
            // object.
            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(RaltenorContract.Account.URI_CONTENT);
            b.withValue("number", accsAccCardsItem.account.code);
            b.withValue("currency", accsAccCardsItem.account.currency);
            b.withValue("balance", accsAccCardsItem.account.balance);
            b.withValue("classified", accsAccCardsItem.account.classified);
            b.withValue("current_debt", accsAccCardsItem.account.debt);
            b.withValue("otb", accsAccCardsItem.account.otb);
            b.withValue("type", accsAccCardsItem.account.type);
            b.withValue("is_acc_credit", accsAccCardsItem.account.credit);
            b.withValue("open_date", accsAccCardsItem.account.openDate);
            // cashOnly is nullable; a missing value is stored as false.
            b.withValue("cashOnly", accsAccCardsItem.account.cashOnly != null ? accsAccCardsItem.account.cashOnly : false);
            b.withValue("archived_cards_count", accsAccCardsItem.account.archivedCardsCount);
            b.withValue("pin_change_needed_count", accsAccCardsItem.account.pinChangeNeededCount);
            // Rows built from server data are marked synced and not local.
            b.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
            b.withValue("local", RaltenorContract.BaseEntity.FALSE_VALUE);
            operations.add(b.build());
            // An account with a null card list still gets its Account row, but no Card rows.
            if (accsAccCardsItem.cards != null) {
                for (AccsCardItem accsCardItem : accsAccCardsItem.cards) {
                    b = ContentProviderOperation.newInsert(RaltenorContract.Card.URI_CONTENT);
                    // Each card row carries its own accountCode from the reply as account_number.
                    b.withValue("account_number", accsCardItem.accountCode);
                    b.withValue("card_id", accsCardItem.id);
                    b.withValue("card_num", accsCardItem.number);
                    b.withValue("card_type", accsCardItem.type);
                    b.withValue("pay_system", accsCardItem.paySystem);
                    b.withValue("date_expired", accsCardItem.dateOfExpire);
                    b.withValue("embossed_name", accsCardItem.embossedName);
                    b.withValue("is_active", accsCardItem.active);
                    b.withValue("virtual", accsCardItem.virtual);
                    b.withValue("pinChangeNeeded", accsCardItem.pinChangeNeeded);
                    b.withValue("pinChangePossible", accsCardItem.pinChangePossible);
                    b.withValue("pinChangeInProgress", accsCardItem.pinChangeInProgress);
                    // The owning account's cashOnly flag is copied onto every card row, with null
                    // again stored as false.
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
                    b.withValue("local", RaltenorContract.BaseEntity.FALSE_VALUE);
                    b.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
                    // The card row also carries the owning account's classified value.
                    b.withValue("acc_classified", accsAccCardsItem.account.classified);
                    operations.add(b.build());
                }
            }
        }

        return operations;
    }


    @Override
    public ArrayList<ContentProviderOperation> parse(JsonReader jsonStream, ContentResolver cr) throws HandlerException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // This delete has no selection, so it targets every Account row; it is queued before any
        // insert.
        ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(RaltenorContract.Account.URI_CONTENT);
        operations.add(b.build());

        // The same applies to every Card row, queued after the Account delete and still before the
        // inserts.
        b = ContentProviderOperation.newDelete(RaltenorContract.Card.URI_CONTENT);
        operations.add(b.build());

        // If the reply has an errorCode, the helper throws and the list with the queued deletes is
        // never returned, so existing rows are not removed.
        LoginResponse response = gson.fromJson(jsonStream, LoginResponse.class);
        Logger.e(TAG, "req=GET /auth resp=" + gson.toJson(response));
        return addAccountsCardOperationFromLoginResponse(response, operations);
    }

}
