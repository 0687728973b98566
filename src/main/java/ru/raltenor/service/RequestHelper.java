package ru.raltenor.service;

import java.util.List;

import ru.raltenor.BuildConfig;
import ru.raltenor.utils.URLS;

/**
 * Factory of the bank REST calls: each method returns a {@link RequestBuilder} with the URL,
 * the HTTP method and the fixed parameters of one endpoint; the executor adds the rest (device
 * uid, account, dates, ...) and builds the request. URLs are
 * {@code https://www.bank.example/ibMobile/REST/<group>/<name>/<version>}, exactly the prefixes
 * DemoExecutor matches on. The session ticket goes as the form parameter "ticket".
 */
public final class RequestHelper {

    /**
     * Root of the REST API: https://www.bank.example/ibMobile/REST/
     */
    public static final String REST_URL = BuildConfig.BASE_URL + "/REST/";

    /**
     * Base of the discounts endpoints. RaltenorDiscounts.initDiscounts replaces it with the
     * module's Options.baseUrl.
     */
    public static String BASE_URL = URLS.BASE_URL_DISCOUNTS;

    /**
     * Commission types of a document (commTypeName of its commissions).
     */
    public enum CommType {
        credit_cash,
        c2c_avn2other
    }

    private RequestHelper() {
    }

    public static RequestBuilder newRequest(String path) {
        return new RequestBuilder(REST_URL + path);
    }

    /**
     * A call made inside a session: the ticket goes first.
     */
    public static RequestBuilder newRequest(String path, String ticket) {
        return newRequest(path).addTicket(ticket);
    }

    public static RequestBuilder newRequest(String path, String ticket, String uuid) {
        return newRequest(path, ticket).addUuid(uuid);
    }

    public static RequestBuilder newDeleteRequest(String path, String ticket) {
        return new RequestBuilder(REST_URL + path, RequestBuilder.METHOD_DELETE).addTicket(ticket);
    }

    // ====== Auth ======

    public static RequestBuilder newAuth(String login, String password) {
        return newRequest("Auth/ticket/7.0")
                .add("login", login)
                .add("password", password);
    }

    /**
     * Logout: the same resource as the login, with DELETE.
     */
    public static RequestBuilder newDeleteAuth(String ticket) {
        return newDeleteRequest("Auth/ticket/7.0", ticket);
    }

    public static RequestBuilder newTouchAuth(String login, String salt, String signature) {
        return newRequest("Auth/touch_ticket/1.0")
                .add("login", login)
                .add("salt", salt)
                .add("signature", signature);
    }

    public static RequestBuilder checkTouchTicket(String login, String salt, String signature, String ticket) {
        return newRequest("Auth/check_touch_ticket/1.0", ticket)
                .add("login", login)
                .add("salt", salt)
                .add("signature", signature);
    }

    public static RequestBuilder newEnrollPublicKey(String login, String keyData, String ticket) {
        return newRequest("Auth/public_key/1.0", ticket)
                .add("login", login)
                .add("key_data", keyData);
    }

    public static RequestBuilder newPing(String ticket) {
        return newRequest("Auth/ping/1.0", ticket);
    }

    public static RequestBuilder newCheckPassword(String ticket, String password) {
        return newRequest("Auth/check_password/1.0", ticket)
                .add("password", password);
    }

    // ====== Settings ======

    public static RequestBuilder newChangeLogin(String ticket, String login, String password,
                                                String newLogin, String confirmLogin) {
        return newRequest("Settings/change_login/1.0", ticket)
                .add("login", login)
                .add("password", password)
                .add("new_login", newLogin)
                .add("confirm_login", confirmLogin);
    }

    public static RequestBuilder newChangePassword(String ticket, String login, String password,
                                                   String newPassword, String confirmPassword) {
        return newRequest("Settings/change_password/1.0", ticket)
                .add("login", login)
                .add("password", password)
                .add("new_password", newPassword)
                .add("confirm_password", confirmPassword);
    }

    /**
     * @param sessionTimeout session length in seconds
     */
    public static RequestBuilder newChangeDurationOfSession(String ticket, int sessionTimeout) {
        return newRequest("Settings/session_timeout/1.0", ticket)
                .add("session_timeout", String.valueOf(sessionTimeout));
    }

    public static RequestBuilder newBlockScratchCard(String ticket, String uuid) {
        return newRequest("Settings/scratch/block_card/1.0", ticket, uuid);
    }

    public static RequestBuilder newBlockScratchPass(String ticket, String uuid) {
        return newRequest("Settings/scratch/block_pass/1.0", ticket, uuid);
    }

    public static RequestBuilder newScratchInfo(String ticket, String uuid) {
        return newRequest("Settings/scratch/info/1.0", ticket, uuid);
    }

    public static RequestBuilder newDCInfo(String ticket, String uuid) {
        return newRequest("Settings/dc/info/1.0", ticket, uuid);
    }

    // ====== Statement ======

    public static RequestBuilder newGetAccounts(String ticket) {
        return newRequest("Statement/acc_list/6.0", ticket);
    }

    public static RequestBuilder newGetAccountDetails(String ticket) {
        return newRequest("Statement/acc_details/1.0", ticket);
    }

    public static RequestBuilder newArchivedCards(String ticket) {
        return newRequest("Statement/archived_cards/1.0", ticket);
    }

    public static RequestBuilder newGetOperList(String ticket) {
        return newRequest("Statement/oper_list/1.0", ticket);
    }

    public static RequestBuilder newGetOperDetails(String ticket) {
        return newRequest("Statement/oper_details/1.0", ticket);
    }

    public static RequestBuilder operDetailsPdf(String ticket, String uuid) {
        return newRequest("Statement/oper_details_pdf/1.0", ticket, uuid);
    }

    public static RequestBuilder newStatementPdf(String ticket, String uuid) {
        return newRequest("Statement/statement_pdf/1.0", ticket, uuid);
    }

    public static RequestBuilder newGetCurrentDebt(String ticket) {
        return newRequest("Statement/current_debt/1.0", ticket);
    }

    /**
     * @param date first day of the month, dd.MM.yyyy
     */
    public static RequestBuilder newGetCheque(String ticket, String account, String date) {
        return newRequest("Statement/cheque/1.0", ticket)
                .addAccount(account)
                .add("date", date);
    }

    public static RequestBuilder newGetSmsHistory(String ticket, Integer showLast, Long tillId,
                                                  String dateFrom, String dateTo) {
        return newRequest("Statement/sms_history/1.0", ticket)
                .addShowLast(showLast == null ? null : String.valueOf(showLast))
                .addTillId(tillId == null ? null : String.valueOf(tillId))
                .addDate_from(dateFrom)
                .addDate_to(dateTo);
    }

    public static RequestBuilder newGetRequisites(String ticket, String account) {
        return newRequest("Statement/pay_requisites/1.1", ticket)
                .addAccount(account);
    }

    public static RequestBuilder newGetCardsLimits(String ticket, Long[] cardIds) {
        RequestBuilder builder = newRequest("Statement/card_limits/2.0", ticket);
        if (cardIds != null) {
            for (Long cardId : cardIds) {
                builder.addCardId(cardId == null ? null : String.valueOf(cardId));
            }
        }
        return builder;
    }

    // ====== Deposits ======

    public static RequestBuilder newGetIdeps(String ticket) {
        return newRequest("Deps/idep_list/1.0", ticket);
    }

    public static RequestBuilder newGetAccIdeps(String ticket) {
        return newRequest("Deps/acc_idep_list/1.0", ticket);
    }

    public static RequestBuilder newGetMultyCurrIdeps(String ticket) {
        return newRequest("Deps/multi_cur_idep_list/1.0", ticket);
    }

    public static RequestBuilder newGetOfficeDepsList(String ticket) {
        return newRequest("Deps/dep_list/1.0", ticket);
    }

    /**
     * Deposits of the accounts added with addAccount.
     */
    public static RequestBuilder newGetDeps(String ticket) {
        return newRequest("Deps/dep_list/1.0", ticket);
    }

    public static RequestBuilder newGetDepTypes(String ticket) {
        return newRequest("Deps/dep_types/2.0", ticket);
    }

    public static RequestBuilder newGetIdepStats(String ticket) {
        return newRequest("Deps/idep_stat/1.0", ticket);
    }

    public static RequestBuilder newGetDepHistory(String ticket, Integer showLast, String dateFrom, String dateTo) {
        return newRequest("Deps/idep_history/1.1", ticket)
                .addShowLast(showLast == null ? null : String.valueOf(showLast))
                .addDate_from(dateFrom)
                .addDate_to(dateTo);
    }

    // ====== Doc ======

    public static RequestBuilder newGetPatterns(String ticket) {
        return newRequest("Doc/patterns/search/2.0", ticket);
    }

    public static RequestBuilder newPostPattern(String ticket) {
        return newRequest("Doc/patterns/2.0", ticket);
    }

    public static RequestBuilder newDeletePattern(String ticket, long patternId) {
        return newDeleteRequest("Doc/patterns/2.0", ticket)
                .addPatternId(String.valueOf(patternId));
    }

    public static RequestBuilder newGetHistory(String ticket) {
        return newRequest("Doc/history/3.0", ticket);
    }

    public static RequestBuilder newGetHistory(String ticket, int showLast) {
        return newGetHistory(ticket).addShowLast(String.valueOf(showLast));
    }

    public static RequestBuilder newGetPriorInfo(String ticket, String documentType) {
        return newRequest("Doc/prior_info/1.0", ticket)
                .addDocType(documentType);
    }

    public static RequestBuilder newPrepareDocument(String ticket) {
        return newRequest("Doc/prepare/1.0", ticket);
    }

    public static RequestBuilder newCheckDocument(String ticket, String documentType, String docNumber, int docKind) {
        return newRequest("Doc/check/1.0", ticket)
                .addDocType(documentType)
                .add("doc_number", docNumber)
                .add("doc_kind", String.valueOf(docKind));
    }

    public static RequestBuilder newSendDocument(String ticket) {
        return newRequest("Doc/send/1.0", ticket);
    }

    public static RequestBuilder newSmsShow(String ticket) {
        return newRequest("Doc/sms_show/1.0", ticket);
    }

    public static RequestBuilder newScretchShow(String ticket) {
        return newRequest("Doc/scratch_show/1.0", ticket);
    }

    public static RequestBuilder newQrShow(String ticket, String pk) {
        return newRequest("Doc/qr_show/1.0", ticket)
                .add("pk", pk);
    }

    public static RequestBuilder newCheckQr(String ticket, String pk, String startTime) {
        return newRequest("Doc/qr_check/1.0", ticket)
                .add("pk", pk)
                .add("start_time", startTime);
    }

    public static RequestBuilder newOtpShow(String ticket) {
        return newRequest("Doc/otp_show/1.0", ticket);
    }

    public static RequestBuilder newDcViaHttpShow(String ticket) {
        return newRequest("Doc/dc_via_http_show/1.0", ticket);
    }

    public static RequestBuilder newDcViaSmsShow(String ticket) {
        return newRequest("Doc/dc_via_sms_show/1.0", ticket);
    }

    public static RequestBuilder newGetShowPaySystemAuth(String ticket) {
        return newRequest("Doc/pay_system_auth_show/1.0", ticket);
    }

    // ====== Refs ======

    public static RequestBuilder newGetCardInfo(String ticket, String cardNumber, boolean mask) {
        return newRequest("Refs/card_info/1.0", ticket)
                .add("card_number", cardNumber)
                .add("mask", mask);
    }

    public static RequestBuilder newGetCurrs(String ticket) {
        return newRequest("Refs/conv_rates/1.0", ticket);
    }

    public static RequestBuilder newGetCashOnly(String ticket) {
        return newRequest("Refs/cash_only/1.0", ticket);
    }

    public static RequestBuilder getIncomeCodes(String ticket, String uuid) {
        return newRequest("Refs/income_codes/1.0", ticket, uuid);
    }

    /**
     * Current application version and the states of the app sections; public, no session.
     */
    public static RequestBuilder newGetVersion() {
        return newRequest("Refs/version/1.0");
    }

    public static RequestBuilder newGetRec() {
        return newRequest("Refs/pay_receivers/1.0");
    }

    public static RequestBuilder newGetBanks() {
        return newRequest("Refs/banks/1.0");
    }

    public static RequestBuilder newGetTaxPayments() {
        return newRequest("Refs/tax_payments/1.0");
    }

    public static RequestBuilder newGetCardBlockCauses() {
        return newRequest("Refs/card_block_causes/1.1");
    }

    public static RequestBuilder newGetCardCodesInfo() {
        return newRequest("Refs/card_codes_info/1.1");
    }

    public static RequestBuilder newGetAtmStatus() {
        return newRequest("Refs/atm_status/1.1");
    }

    public static RequestBuilder newGetOfficeStatus() {
        return newRequest("Refs/office_status/1.1");
    }

    public static RequestBuilder newGetObjects() {
        return newRequest("Refs/bank_objects/1.0");
    }

    public static RequestBuilder newGetDiscounts(String time) {
        return new RequestBuilder(BASE_URL + "list").addTime(time);
    }

    public static RequestBuilder newGetCheckDiscountsUpdate(String time) {
        return new RequestBuilder(BASE_URL + "check_update").addTime(time);
    }

    // ====== News ======

    public static RequestBuilder newGetPublicNews(Integer showLast, String dateFrom, String dateTo, Long tillId,
                                                  String eventTs, String actual, String notRead) {
        return addNewsFilter(newRequest("News/list/1.0"),
                showLast, dateFrom, dateTo, tillId, eventTs, actual, notRead);
    }

    public static RequestBuilder newGetPrivateNews(String ticket, Integer showLast, String dateFrom, String dateTo,
                                                   Long tillId, String eventTs, String actual, String notRead) {
        return addNewsFilter(newRequest("News/private_list/1.0", ticket),
                showLast, dateFrom, dateTo, tillId, eventTs, actual, notRead);
    }

    public static RequestBuilder addNewsFilter(RequestBuilder builder, Integer showLast, String dateFrom,
                                               String dateTo, Long tillId, String eventTs,
                                               String actual, String notRead) {
        return builder
                .addShowLast(showLast == null ? null : String.valueOf(showLast))
                .addDate_from(dateFrom)
                .addDate_to(dateTo)
                .addTillId(tillId == null ? null : String.valueOf(tillId))
                .add("event_ts", eventTs)
                .add("actual", actual)
                .add("not_read", notRead);
    }

    public static RequestBuilder newPostReadPrivateNews(String ticket, Long[] ids) {
        RequestBuilder builder = newRequest("News/mark_read/1.0", ticket);
        if (ids != null) {
            for (Long id : ids) {
                builder.addId(id == null ? null : String.valueOf(id));
            }
        }
        return builder;
    }

    // ====== Notification (push) ======

    public static RequestBuilder newPushSubscribe(String pushToken, String topic, String ticket) {
        return newRequest("Notification/subscribe/1.0", ticket)
                .add("push_token", pushToken)
                .add("topic", topic);
    }

    public static RequestBuilder newPushSubscribeForce(String pushToken, String topic, String ticket) {
        return newRequest("Notification/subscribe_force/1.0", ticket)
                .add("push_token", pushToken)
                .add("topic", topic);
    }

    public static RequestBuilder newPushUnsubscribe(String ticket) {
        return newRequest("Notification/unsubscribe/1.0", ticket);
    }

    /**
     * Sent from a push message too, so it carries no session ticket.
     */
    public static RequestBuilder newPushConfirm(String pushId, String ibPushId, String pushToken) {
        return newRequest("Notification/confirm/1.0")
                .add("push_id", pushId)
                .add("ib_push_id", ibPushId)
                .add("push_token", pushToken);
    }

    public static RequestBuilder newGetPushPacketsByUser(String ticket) {
        return newRequest("Notification/packets/1.0", ticket);
    }

    public static RequestBuilder newGetPushPacketsByAccount(String ticket, List<String> accounts) {
        return newGetPushPacketsByUser(ticket).addAll("account", accounts);
    }

    public static RequestBuilder newGetPushPacketsByCard(String ticket, List<String> cards) {
        return newGetPushPacketsByUser(ticket).addAll("card", cards);
    }

    public static RequestBuilder newGetPushAccounts(String ticket) {
        return newRequest("Notification/accounts/1.0", ticket);
    }

    public static RequestBuilder newGetPushCards(String ticket) {
        return newRequest("Notification/cards/1.0", ticket);
    }

    public static RequestBuilder newPushEvents(String ticket, int packId) {
        return newRequest("Notification/events/1.0", ticket)
                .add("pack_id", String.valueOf(packId));
    }

    public static RequestBuilder newPushSwitchLang(String ticket, boolean langRu) {
        return newRequest("Notification/language/1.0", ticket)
                .add("language", langRu ? "ru" : "en");
    }

    // ====== Western Union ======

    public static RequestBuilder newGetBirthCountriesExecutor(String ticket, String uuid) {
        return newRequest("Western/birth_countries/1.0", ticket, uuid);
    }

    public static RequestBuilder newGetDestinationCountriesExecutor(String ticket, String uuid) {
        return newRequest("Western/dest_countries/1.0", ticket, uuid);
    }

    public static RequestBuilder newGetStatesExecutor(String ticket, String uuid, String countryCode) {
        return newRequest("Western/states/1.0", ticket, uuid)
                .add("country_code", countryCode);
    }

    public static RequestBuilder newGetCitiesExecutor(String ticket, String uuid, String countryCode, String stateCode) {
        return newRequest("Western/cities/1.0", ticket, uuid)
                .add("country_code", countryCode)
                .add("state_code", stateCode);
    }

    public static RequestBuilder newGetWesternCurrencies(String ticket, String uuid, String countryCode) {
        return newRequest("Western/country_currency/1.0", ticket, uuid)
                .add("country_code", countryCode);
    }

    public static RequestBuilder newGetWesternText(String ticket, String uuid, String countryCode) {
        return newRequest("Western/country_text/1.0", ticket, uuid)
                .add("country_code", countryCode);
    }

    public static RequestBuilder newGetSearch(String ticket, String uuid, String mtcn, String currencyCode,
                                              String senderCountry, String amount) {
        return newRequest("Western/search/1.0", ticket, uuid)
                .add("mtcn", mtcn)
                .add("currency_code", currencyCode)
                .add("sender_country", senderCountry)
                .add("amount", amount);
    }

    public static RequestBuilder newGetWesternFee(String ticket, String uuid) {
        return newRequest("Western/fee/1.0", ticket, uuid);
    }

    public static RequestBuilder newGetWesternInfo(String ticket, String uuid) {
        return newRequest("Western/info/1.0", ticket, uuid);
    }

    // ====== Fast payments ======

    public static RequestBuilder newFpUserInfo(String ticket, String uuid) {
        return newRequest("fp/user_info/1.0", ticket, uuid);
    }

    public static RequestBuilder newFpBanksList(String ticket, String uuid) {
        return newRequest("fp/banks_list/1.0", ticket, uuid);
    }

    public static RequestBuilder newFpCheckPayment(String ticket, String uuid, String account, String currency,
                                                   String amount, String phone, String message,
                                                   String bankId, String msgId) {
        return newRequest("fp/check_payment/1.0", ticket, uuid)
                .addAccount(account)
                .add("currency", currency)
                .add("amount", amount)
                .add("phone", phone)
                .add("message", message)
                .add("bank_id", bankId)
                .add("msg_id", msgId);
    }

    public static RequestBuilder newFpPrepareDocument(String ticket) {
        return newRequest("fp/prepare/1.0", ticket);
    }

    public static RequestBuilder newFpSendDocument(String ticket) {
        return newRequest("fp/send/1.0", ticket);
    }

    public static RequestBuilder newSmsFpShow(String ticket) {
        return newRequest("fp/sms_show/1.0", ticket);
    }
}
