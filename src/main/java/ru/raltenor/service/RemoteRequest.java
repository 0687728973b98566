/*
 * Static entry points that turn a screen action into a request for RemoteService. A request method
 * builds an Intent aimed at RemoteService, or delegates to an overload that does. It lets the
 * matching executor class write the call's parameters into that Intent, then hands the Intent to
 * startRequest with a RemoteService.RequestMethod constant, the caller's MessageBox and a
 * requestId. startRequest forwards all of this unchanged to RemoteService.startPrepaired, so the
 * only state a request has is the Intent built inside its call; the class keeps no fields except
 * constants. Overloads taking a BaseFragment take the Context from getActivity() and the
 * MessageBox from getMessageBox().
 */
package ru.raltenor.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.service.executors.AccIDepsExecutor;
import ru.raltenor.service.executors.AccountDetailExecutor;
import ru.raltenor.service.executors.AccountsDetailsExecutor;
import ru.raltenor.service.executors.ArchivedCardExecutor;
import ru.raltenor.service.executors.AtmStatusExecutor;
import ru.raltenor.service.executors.AuthCheckTouchTicketExecutor;
import ru.raltenor.service.executors.AuthEnrollPublicKeyExecutor;
import ru.raltenor.service.executors.AuthExecutor;
import ru.raltenor.service.executors.AuthTouchExecutor;
import ru.raltenor.service.executors.BanksExecutor;
import ru.raltenor.service.executors.CardInfoExecutor;
import ru.raltenor.service.executors.CardsLimitsExecutor;
import ru.raltenor.service.executors.ChangeDurationOfSessionExecutor;
import ru.raltenor.service.executors.ChangeLoginExecutor;
import ru.raltenor.service.executors.ChangePasswordExecutor;
import ru.raltenor.service.executors.CheckDocumentExecutor;
import ru.raltenor.service.executors.CheckPasswordExecutor;
import ru.raltenor.service.executors.CheckQrExecutor;
import ru.raltenor.service.executors.ChequeExecutor;
import ru.raltenor.service.executors.CurrentDebtExecutor;
import ru.raltenor.service.executors.DeletePatternExecutor;
import ru.raltenor.service.executors.DepHistoryExecutor;
import ru.raltenor.service.executors.DepsExecutor;
import ru.raltenor.service.executors.FpCheckPaymentExecutor;
import ru.raltenor.service.executors.FpPrepareDocumentExecutor;
import ru.raltenor.service.executors.GetDisplayCardsExecutor;
import ru.raltenor.service.executors.GetScratchCardsExecutor;
import ru.raltenor.service.executors.HistoryExecutor;
import ru.raltenor.service.executors.IDepStatExecutor;
import ru.raltenor.service.executors.OfficeDepsListExecutor;
import ru.raltenor.service.executors.OfficeStatusExecutor;
import ru.raltenor.service.executors.OperDetailsExecutor;
import ru.raltenor.service.executors.OperDetailsPdfExecutor;
import ru.raltenor.service.executors.OperListExecutor;
import ru.raltenor.service.executors.PostPatternsExecutor;
import ru.raltenor.service.executors.PostPrivateNewsMarkReadExecutor;
import ru.raltenor.service.executors.PrepareDocumentExecutor;
import ru.raltenor.service.executors.PriorInfoCardBlockCausesExecutor;
import ru.raltenor.service.executors.PriorInfoExecutor;
import ru.raltenor.service.executors.PrivateNewsExecutor;
import ru.raltenor.service.executors.PublicNewsExecutor;
import ru.raltenor.service.executors.PushConfirmExecutor;
import ru.raltenor.service.executors.PushEventsExecutor;
import ru.raltenor.service.executors.PushLanguageExecutor;
import ru.raltenor.service.executors.PushPacketsExecutor;
import ru.raltenor.service.executors.PushSubscribeExecutor;
import ru.raltenor.service.executors.PushUnsubscribeExecutor;
import ru.raltenor.service.executors.QrShowExecutor;
import ru.raltenor.service.executors.RecsExecutor;
import ru.raltenor.service.executors.RequisitesExecutor;
import ru.raltenor.service.executors.SNameExecutor;
import ru.raltenor.service.executors.SendDocumentExecutor;
import ru.raltenor.service.executors.SmsHistoryExecutor;
import ru.raltenor.service.executors.SmsShowExecutor;
import ru.raltenor.service.executors.StatementPdfExecutor;
import ru.raltenor.service.executors.TaxPaymentsExecutor;
import ru.raltenor.service.executors.WesternCitiesExecutor;
import ru.raltenor.service.executors.WesternCountryCurrencyExecutor;
import ru.raltenor.service.executors.WesternSearchExecutor;
import ru.raltenor.service.executors.WesternStatesExecutor;
import ru.raltenor.service.executors.WesternUnionFeeExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.ib.news.NewsType;

/**
 * Every member is static and the class holds no mutable state, so it is used only through its name
 * and the shown code never instantiates it. Methods fall into loose groups: password and login,
 * touch login, accounts and deposits, cards, documents and payments, Western Union lookups, QR,
 * news and push, and patterns. Section comments mark a few of these groups. Each group repeats the
 * same three steps: build the Intent, bind extras, call startRequest.
 */
public class RemoteRequest {

    /**
     * Public static final String constants are compile-time constants, so Java copies their values
     * into every class that reads them when that class is compiled. Changing one of these keys
     * therefore needs the classes that use it to be rebuilt as well, or the two sides will look up
     * different extra names.
     */
    public static final String EXTRA_RESULTS = "extra_results";
    public static final String EXTRA_SRC_TYPE = "src_type";
    public static final String EXTRA_SESSION_EXPIRED = "extra_session_expired";
    /**
     * Holds 10. Several methods below take a boxed showLast that may be null, but no method in
     * this class substitutes this value for a null; a caller who wants the default has to pass it
     * explicitly.
     */
    public static final int DEFAULT_SHOW_LAST = 10;

    /**
     * No method in this class compares a list, array or varargs length with this limit, so callers
     * must keep to it themselves. This applies to startGetAtmStatus, startGetDeps,
     * startGetAccountsDetails, startGetCardLimits, startGetPushPacketsByCard,
     * startGetPushPacketsByAccount and startPostPrivateNewsRead.
     */
    public static final int MAX_ITEM_COUNT = 127; // try not add too many item to request

    /**
     * A plain pass-through to RemoteService.stopWithCallback. It is the only method here that
     * takes a CancelMessageBoxesController.CancelMessageBox instead of a MessageBox. It builds no
     * Intent and does not go through startRequest.
     */
    @Deprecated
    public static void stopWithCallback(Context context, CancelMessageBoxesController.CancelMessageBox messageBoxesController) {
        RemoteService.stopWithCallback(context, messageBoxesController);
    }

    /**
     * The single path every request method here goes through.
     */
    public static void startRequest(RemoteService.RequestMethod method,
                                    Context context, Intent intent, MessageBox messageBoxesController, int requestId) {
        // All five arguments pass through unchanged, so the Intent's target class and all its
        // extras must be complete before this call. requestId is neither checked nor changed here;
        // whatever number the caller chose is the number RemoteService receives with the request.
        RemoteService.startPrepaired(method, context, intent, messageBoxesController, requestId);
    }

    /**
     * The simplest request shape: an Intent with no extras, so PING is described only by its
     * RequestMethod constant, the MessageBox and requestId.
     */
    public static void startPing(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.PING, context, intent, messageBoxesController, requestId);
    }

    /**
     * The password goes only to CheckPasswordExecutor.bindExtra, which decides how it is stored in
     * the Intent; this class keeps no reference to it after the call returns.
     */
    public static void startCheckPassword(Context context, MessageBox messageBox, int requestId, String password) {
        Intent intent = new Intent(context, RemoteService.class);
        CheckPasswordExecutor.bindExtra(intent, password);
        startRequest(RemoteService.RequestMethod.CHECK_PASSWORD,
                context, intent, messageBox, requestId);
    }

    /**
     * Sends no extras, like startPing; GET_CARD_CODES_INFO takes no caller input.
     */
    public static void startGetCardCodesInfo(Context context, MessageBox messageBox, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_CARD_CODES_INFO, context, intent, messageBox, requestId);
    }

    /**
     * Another request without extras; DELETE_AUTH gets no user or device value from this method.
     */
    public static void startDeleteAuth(Context context, MessageBox messageBox, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.DELETE_AUTH, context, intent, messageBox, requestId);
    }


    // *** *** Touch *** *** //

    public static void startGetTouchAuth(Context context, MessageBox messageBox, int requestId,
                                         String ticket, String language, String device) {
        // AuthTouchExecutor receives ticket, language and device in that order. All three are
        // Strings, so swapping two arguments at a call site still compiles and binds the wrong
        // values; only reading the call shows the mistake.
        Intent intent = new Intent(context, RemoteService.class);

        AuthTouchExecutor.bindExtra(intent, ticket, language, device);

        startRequest(RemoteService.RequestMethod.GET_TOUCH_AUTH, context, intent, messageBox, requestId);
    }

    public static void startCheckTouchTicket(Context context, MessageBox messageBox, int requestId,
                                             String ticket, String os, String deviceId) {
        // Same shape as startGetTouchAuth, but the middle String is an os value instead of a
        // language, the last is deviceId, and the request goes out as AUTH_CHECK_TOUCH_TICKET.
        Intent intent = new Intent(context, RemoteService.class);

        AuthCheckTouchTicketExecutor.bindExtra(intent, ticket, os, deviceId);

        startRequest(RemoteService.RequestMethod.AUTH_CHECK_TOUCH_TICKET, context, intent, messageBox, requestId);
    }

    /**
     * pubKey and device are both Strings bound positionally by AuthEnrollPublicKeyExecutor, so
     * their order is not checked by the compiler. The constant used is AUTH_PUBKEY.
     */
    public static void startEnrollPublicKey(Context context, MessageBox messageBox, int requestId, String pubKey, String device) {
        Intent intent = new Intent(context, RemoteService.class);
        AuthEnrollPublicKeyExecutor.bindExtra(intent, pubKey, device);
        startRequest(RemoteService.RequestMethod.AUTH_PUBKEY, context, intent, messageBox, requestId);
    }


    /**
     * chClientSession is a primitive int, so unlike the boxed numbers elsewhere it can never be
     * null, and some value is always bound. Java widens a char, short or byte argument to int here
     * without a cast.
     */
    public static void startGetChangeDurationOfSession(Context context, MessageBox messageBox, int requestId,
                                                       int chClientSession) {
        Intent intent = new Intent(context, RemoteService.class);

        ChangeDurationOfSessionExecutor.bindExtra(intent, chClientSession);

        startRequest(RemoteService.RequestMethod.GET_CHANGE_DURATION_OF_SESSION,
                context, intent, messageBox, requestId);
    }

    /**
     * Four positional Strings: passport, old password, new password and confirmation. This method
     * does not compare newPassword with confirmPassword or check any of them for null or
     * emptiness; ChangeLoginExecutor receives them as given.
     */
    public static void startGetChangeLogin(Context context, MessageBox messageBox, int requestId,
                                           String passport, String oldPassword, String newPassword, String confirmPassword) {
        Intent intent = new Intent(context, RemoteService.class);

        ChangeLoginExecutor.bindExtra(intent, passport, oldPassword, newPassword, confirmPassword);

        startRequest(RemoteService.RequestMethod.GET_CHANGE_LOGIN,
                context, intent, messageBox, requestId);
    }


    /**
     * Same four-String shape as startGetChangeLogin, with user in place of passport. Here too the
     * new and confirmation passwords are forwarded without any equality check.
     */
    public static void startGetChangePassword(Context context, MessageBox messageBox, int requestId,
                                              String user, String oldPassword, String newPassword, String confirmPassword) {
        Intent intent = new Intent(context, RemoteService.class);

        ChangePasswordExecutor.bindExtra(intent, user, oldPassword, newPassword, confirmPassword);

        startRequest(RemoteService.RequestMethod.GET_CHANGE_PASSWORD,
                context, intent, messageBox, requestId);
    }

    /**
     * The parameter order here puts requestId before messageBox, the reverse of most methods in
     * this class; startGetIdepStat and startGetOperList do the same. Swapping them by mistake
     * fails to compile because the types differ. ID_AC is a boxed Integer, so null can reach
     * DepHistoryExecutor.
     */
    public static void startGetDepHistory(Context context, int requestId, MessageBox messageBox,
                                          Integer ID_AC, String dFrom, String dTo) {
        Intent intent = new Intent(context, RemoteService.class);

        DepHistoryExecutor.bindExtra(intent, ID_AC, dFrom, dTo);

        //DEP_HISTORY
        startRequest(RemoteService.RequestMethod.GET_DEP_HISTORY,
                context, intent, messageBox, requestId);

    }

    /**
     * idAc is a primitive int here, unlike the nullable Integer of startGetDepHistory, so an
     * account id is always bound. The date range is passed as two Strings in from-then-to order.
     */
    public static void startGetIdepStat(Context context, int requestId, MessageBox messageBox, int idAc, String dateFrom, String dateTo) {
        Intent intent = new Intent(context, RemoteService.class);

        IDepStatExecutor.bindExtra(intent, idAc, dateFrom, dateTo);

        //IDEP_STAT
        startRequest(RemoteService.RequestMethod.GET_I_DEP_STAT,
                context, intent, messageBox, requestId);

    }

    /**
     * Guarded overload: getActivity() and getMessageBox() are read only after isAttached() returns
     * true. When the fragment is detached, nothing is sent and the MessageBox never hears of the
     * request.
     */
    public static void startGetAtmStatus(BaseFragment baseFragment, int requestId, ArrayList<String> locationsId) {
        if (baseFragment.isAttached()) {
            startGetAtmStatus(baseFragment.getActivity(), baseFragment.getMessageBox(), requestId, locationsId);
        }
    }

    /**
     * _locationsId goes to AtmStatusExecutor as is; an empty list, a null list or one longer than
     * MAX_ITEM_COUNT is not filtered out at this point.
     */
    public static void startGetAtmStatus(Context context, MessageBox messageBoxesController, int requestId,
                                         ArrayList<String> _locationsId) {
        Intent intent = new Intent(context, RemoteService.class);

        AtmStatusExecutor.bindExtra(intent, _locationsId);

        startRequest(RemoteService.RequestMethod.GET_ATM_STATUS, context, intent, messageBoxesController, requestId);
    }

    /**
     * GET_CASH_ONLY carries no extras, so it takes no location or filter input from the caller.
     */
    public static void startGetCashOnly(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_CASH_ONLY, context, intent, messageBoxesController, requestId);
    }

    /**
     * Same attachment guard as the ATM overload, written as an early return, so a detached
     * fragment sends nothing.
     */
    public static void startGetOfficeStatus(BaseFragment baseFragment, int requestId, ArrayList<String> filterWorkingState, Boolean fastLocation, Boolean openLocation) {
        if(!baseFragment.isAttached()) {
            return;
        }
        startGetOfficeStatus(baseFragment.getActivity(), baseFragment.getMessageBox(), requestId, filterWorkingState, fastLocation, openLocation);
    }

    /**
     * fastLocation and openLocation are boxed Booleans, so each can be true, false or null, and
     * all three states are passed to OfficeStatusExecutor along with the filter list.
     */
    public static void startGetOfficeStatus(Context context, MessageBox messageBoxesController, int requestId,
                                            ArrayList<String> filterWorkingState, Boolean fastLocation, Boolean openLocation) {
        Intent intent = new Intent(context, RemoteService.class);

        OfficeStatusExecutor.bindExtra(intent, filterWorkingState, fastLocation, openLocation);

        startRequest(RemoteService.RequestMethod.GET_OFFICE_STATUS, context, intent, messageBoxesController, requestId);
    }

    /**
     * Unlike the ATM and office-status overloads, this one has no isAttached() check. It calls
     * getActivity() twice, once for the Intent and once for startRequest, so the fragment has to
     * be attached for the whole call.
     */
    public static void startGetOfficeDepsList(BaseFragment baseFragment, int requestId, String officeId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        OfficeDepsListExecutor.bindExtra(intent, officeId);

        startRequest(RemoteService.RequestMethod.GET_OFFICE_DEPS_LIST,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * Looks up a single BIK string under GET_BANKS. The method that follows asks for a list under
     * a different constant, FP_BANK_LIST, with no extras.
     */
    public static void startGetBank(Context context, MessageBox messageBoxesController, int requestId,
                                    String BIK) {
        Intent intent = new Intent(context, RemoteService.class);
        BanksExecutor.bindExtra(intent, BIK);
        startRequest(RemoteService.RequestMethod.GET_BANKS, context, intent, messageBoxesController, requestId);
    }

    public static void startGetBanksList(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.FP_BANK_LIST, context, intent, messageBoxesController, requestId);
    }

    /**
     * type and docNumber are Strings and docKind is an int. The call to startRequest is qualified
     * with the class name, but it is the same static method that the unqualified calls elsewhere
     * reach.
     */
    public static void startCheckDoc(BaseFragment baseFragment, int requestId,
                                     String type, String docNumber, int docKind) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        CheckDocumentExecutor.bindExtra(intent, type, docNumber, docKind);

        RemoteRequest.startRequest(RemoteService.RequestMethod.CHECK_DOCUMENT,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * Counterpart of startPrepareDoc with the FP prefix: it binds paymentId and type through
     * FpPrepareDocumentExecutor and sends FP_PREPARE_DOCUMENT. Like the other fragment overloads
     * without a guard, it reads getActivity() directly.
     */
    public static void startFpPrepareDoc(BaseFragment baseFragment, int requestId, String paymentId, String type) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        FpPrepareDocumentExecutor.bindExtra(intent, paymentId, type);
        startRequest(RemoteService.RequestMethod.FP_PREPARE_DOCUMENT,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);

    }

    /**
     * FP_USER_INFO sends no extras.
     */
    public static void startFpUserInfo(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.FP_USER_INFO, context, intent, messageBoxesController, requestId);
    }

    /**
     * paySystem is the only extra; RequisitesExecutor binds it for GET_REQUISITES.
     */
    public static void startGetRequisites(Context context, MessageBox messageBoxesController, int requestId, String paySystem) {
        Intent intent = new Intent(context, RemoteService.class);
        RequisitesExecutor.bindExtra(intent, paySystem);
        startRequest(RemoteService.RequestMethod.GET_REQUISITES, context, intent, messageBoxesController, requestId);
    }

    /**
     * login and password both go to AuthExecutor.bindExtra as Strings, so their order in a call is
     * not checked by the compiler. This class keeps neither value after the call.
     */
    public static void startGetAuth(Context context, MessageBox messageBox, int requestId, String login, String password) {
        Intent intent = new Intent(context, RemoteService.class);
        AuthExecutor.bindExtra(intent, login, password);
        startRequest(RemoteService.RequestMethod.GET_AUTH, context, intent, messageBox, requestId);
    }

    /**
     * The next three fragment methods send GET_ACCOUNT, GET_I_DEPS and GET_MULTI_CURR_I_DEPS with
     * no extras. None of them checks isAttached().
     */
    public static void startGetAccount(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_ACCOUNT, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    public static void startGetIdeps(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_I_DEPS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    public static void startGetMultiCurrIdeps(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_MULTI_CURR_I_DEPS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * The two startGetCurrs overloads send the same GET_CURRS request without extras. The fragment
     * form only takes the Context and MessageBox from the fragment instead of from parameters.
     */
    public static void startGetCurrs(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_CURRS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    public static void startGetCurrs(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_CURRS, context, intent, messageBoxesController, requestId);
    }

    /**
     * INCOME_CODES is one of the few constants here without a GET_ prefix, although this method
     * takes no input either.
     */
    public static void startGetIncomeCodes(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.INCOME_CODES, context, intent, messageBoxesController, requestId);
    }

    /**
     * Unfiltered list of block causes. startGetPriorInfoCardBlockCauses further down is the
     * variant that binds a card id and an operation code.
     */
    public static void startGetCardBlockCauses(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_CARD_BLOCK_CAUSES, context, intent, messageBoxesController, requestId);
    }

    /**
     * acId can hold several account ids in one request. Its length is not compared with
     * MAX_ITEM_COUNT here, and null is forwarded to DepsExecutor as is.
     */
    public static void startGetDeps(BaseFragment baseFragment, int requestId, String[] acId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        DepsExecutor.bindExtra(intent, acId);

        startRequest(RemoteService.RequestMethod.GET_DEPS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * ids is an array, so several accounts go out in one GET_ACCOUNTS_DETAILS request; the
     * singular method below sends one.
     */
    public static void startGetAccountsDetails(BaseFragment baseFragment, int requestId, String[] ids) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        AccountsDetailsExecutor.bindExtra(intent, ids);

        startRequest(RemoteService.RequestMethod.GET_ACCOUNTS_DETAILS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * Single-account counterpart of startGetAccountsDetails: one accIdExt String under
     * GET_ACCOUNT_DETAILS, not an array under GET_ACCOUNTS_DETAILS. The two constants differ by
     * one letter.
     */
    public static void startGetAccountDetails(BaseFragment baseFragment, int requestId, String accIdExt) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        AccountDetailExecutor.bindExtra(intent, accIdExt);

        startRequest(RemoteService.RequestMethod.GET_ACCOUNT_DETAILS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * Seven values are bound in one executor call: the account, the date range, a list of
     * operation codes, a minimum sum and showLast. minSumM and showLast are boxed, so null is
     * allowed and reaches OperListExecutor unchanged; DEFAULT_SHOW_LAST is not applied in its
     * place.
     */
    public static void startGetOperList(Context context, int requestId, MessageBox messageBoxesController, String accIdExt,
                                        String dFrom, String dTo, ArrayList<String> operationCode, Long minSumM, Integer showLast) {
        Intent intent = new Intent(context, RemoteService.class);

        OperListExecutor.bindExtra(intent, accIdExt, dFrom, dTo, operationCode, minSumM, showLast);

        startRequest(RemoteService.RequestMethod.GET_OPER_LIST, context, intent, messageBoxesController, requestId);

    }

    /**
     * Both startGetSmsShow overloads use SMS_SHOW. This one binds no extras at all, so an Intent
     * from here carries neither onlyChangePassword nor srcType.
     */
    public static void startGetSmsShow(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);

        startRequest(RemoteService.RequestMethod.SMS_SHOW, context, intent, messageBoxesController, requestId);
    }

    /**
     * onlyChangePassword is a primitive boolean and is always bound; srcType is a boxed Long and
     * may be null.
     */
    public static void startGetSmsShow(Context context, MessageBox messageBoxesController, int requestId,
                                       boolean onlyChangePassword, Long srcType) {
        Intent intent = new Intent(context, RemoteService.class);

        SmsShowExecutor.bindExtra(intent, onlyChangePassword, srcType);

        startRequest(RemoteService.RequestMethod.SMS_SHOW, context, intent, messageBoxesController, requestId);
    }

    /**
     * startGetScretchShow, startGetOtpShow, startGetDcViaHttpShow and startGetDcViaSmsShow share
     * one shape: an Intent without extras and a distinct RequestMethod constant. The method name's
     * spelling differs from its SCRATCH_SHOW constant.
     */
    public static void startGetScretchShow(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.SCRATCH_SHOW, context, intent, messageBoxesController, requestId);
    }

    public static void startGetOtpShow(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.OTP_SHOW, context, intent, messageBoxesController, requestId);
    }

    public static void startGetDcViaHttpShow(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.DC_VIA_HTTP_SHOW, context, intent, messageBoxesController, requestId);
    }

    public static void startGetDcViaSmsShow(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.DC_VIA_SMS_SHOW,
                context, intent, messageBoxesController, requestId);
    }

    /**
     * Context overload for GET_SHOW_PAY_SYSTEM_AUTH, sent without extras.
     */
    public static void startGetPaySystemShow(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_SHOW_PAY_SYSTEM_AUTH, context,
                intent, messageBoxesController, requestId);
    }

    /**
     * Delegates to the Context overload without an isAttached() check, so getActivity() and
     * getMessageBox() are read whatever state the fragment is in.
     */
    public static void startGetPaySystemShow(BaseFragment baseFragment, int requestId) {
        startGetPaySystemShow(baseFragment.getActivity(), baseFragment.getMessageBox(), requestId);
    }

    /**
     * acId is varargs and comes last, so a call that lists no ids passes an empty array, not null.
     * startCode, nAutoUpdInterval and nNumberEntries are boxed Longs that may be null.
     * HistoryExecutor receives all six values in the order shown.
     */
    public static void startGetHistory(BaseFragment baseFragment, int requestId, Long startCode,
                                       Long nAutoUpdInterval, String dFrom, String dTo,
                                       Long nNumberEntries, String... acId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        HistoryExecutor.bindExtra(intent, startCode, nAutoUpdInterval, dFrom, dTo,
                nNumberEntries, acId);

        startRequest(RemoteService.RequestMethod.GET_HISTORY,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);

    }

    /**
     * showLast and nNumberEntry are boxed, so either may be null. The date strings come after
     * them, and SmsHistoryExecutor receives them in the order of this signature.
     */
    public static void startGetSmsHistory(BaseFragment baseFragment, int requestId, Integer showLast,
                                          Long nNumberEntry, String dFrom, String dTo) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        SmsHistoryExecutor.bindExtra(intent, showLast, nNumberEntry, dFrom, dTo);

        startRequest(RemoteService.RequestMethod.GET_SMS_HISTORY, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);

    }

    /**
     * Both startGetCardInfo overloads bind the same cardId through CardInfoExecutor and send
     * GET_CARD_INFO. They differ only in where the Context and MessageBox come from.
     */
    public static void startGetCardInfo(BaseFragment baseFragment, int requestId, String cardId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        CardInfoExecutor.bindExtra(intent, cardId);

        startRequest(RemoteService.RequestMethod.GET_CARD_INFO, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    public static void startGetCardInfo(Context context, MessageBox messageBoxesController,
                                        int requestId, String cardId) {
        Intent intent = new Intent(context, RemoteService.class);

        CardInfoExecutor.bindExtra(intent, cardId);

        startRequest(RemoteService.RequestMethod.GET_CARD_INFO, context, intent, messageBoxesController, requestId);
    }

    /**
     * GetScratchCardsExecutor.bindExtra, like GetDisplayCardsExecutor.bindExtra below, receives
     * only the Intent. Whatever it adds therefore cannot depend on caller input.
     */
    public static void startGetScratchCardsInfo(Context context, MessageBox messageBoxesController,
                                                int requestId) {
        Intent intent = new Intent(context, RemoteService.class);

        GetScratchCardsExecutor.bindExtra(intent);

        startRequest(RemoteService.RequestMethod.GET_SCRATCH_INFO, context, intent, messageBoxesController, requestId);
    }

    public static void startGetDCInfo(Context context, MessageBox messageBoxesController,
                                      int requestId) {
        Intent intent = new Intent(context, RemoteService.class);

        GetDisplayCardsExecutor.bindExtra(intent);

        startRequest(RemoteService.RequestMethod.GET_DC_INFO, context, intent, messageBoxesController, requestId);
    }

    /**
     * ids is varargs of boxed Long, so a call with no ids sends an empty array and single elements
     * may be null. Its length is not bounded by MAX_ITEM_COUNT here.
     */
    public static void startGetCardLimits(Context context, MessageBox messageBoxesController,
                                          int requestId, Long... ids) {
        Intent intent = new Intent(context, RemoteService.class);

        CardsLimitsExecutor.bindExtra(intent, ids);

        startRequest(RemoteService.RequestMethod.GET_CARDS_LIMITS, context, intent, messageBoxesController, requestId);
    }

    /**
     * The blocking requests put no card or password identifier in the Intent. BLOCK_SCRATCH_CARD
     * and the following BLOCK_SCRATCH_PASS differ only by their constant.
     */
    public static void startBlockScratchCard(Context context, MessageBox messageBoxesController,
                                             int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.BLOCK_SCRATCH_CARD,
                context, intent, messageBoxesController, requestId);
    }

    public static void startBlockScratchPass(Context context, MessageBox messageBoxesController,
                                             int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.BLOCK_SCRATCH_PASS,
                context, intent, messageBoxesController, requestId);
    }

    /**
     * Both startGetDepTypes overloads send GET_DEP_TYPES without extras. The fragment form below
     * has no attachment check.
     */
    public static void startGetDepTypes(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_DEP_TYPES, context, intent, messageBoxesController, requestId);
    }

    public static void startGetDepTypes(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_DEP_TYPES, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * Binds the single account code accIdExt for GET_TAX_PAYMENTS.
     */
    public static void startGetTaxPayments(Context context, MessageBox messageBoxesController, int requestId, String accIdExt) {
        Intent intent = new Intent(context, RemoteService.class);

        TaxPaymentsExecutor.bindExtra(intent, accIdExt);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_TAX_PAYMENTS,
                context, intent, messageBoxesController, requestId);

    }

    /**
     * accIdExt is bound by AccIDepsExecutor, and the request uses GET_ACC_I_DEPS, not the
     * account-free GET_I_DEPS of startGetIdeps.
     */
    public static void startGetAccIdeps(BaseFragment baseFragment, int requestId, String accIdExt) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        AccIDepsExecutor.bindExtra(intent, accIdExt);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_ACC_I_DEPS,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * One account code under GET_RECS.
     */
    public static void startGetRec(Context context, MessageBox messageBoxesController, int requestId, String accIdExt) {
        Intent intent = new Intent(context, RemoteService.class);
        RecsExecutor.bindExtra(intent, accIdExt);
        startRequest(RemoteService.RequestMethod.GET_RECS, context, intent, messageBoxesController, requestId);
    }

    /**
     * Parameter order differs from its neighbours: the two ids come before messageBoxesController
     * and requestId. accIdExt and ID_Operation are both Strings, so swapping them still compiles.
     */
    public static void startGetCheque(Context context, String accIdExt, String ID_Operation, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);

        ChequeExecutor.bindExtra(intent, accIdExt, ID_Operation);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_CHEQUE_LIST,
                context, intent, messageBoxesController, requestId);

    }

    /**
     * The two startGetCurrentDebt overloads bind acId through CurrentDebtExecutor in the same way.
     * The fragment overload has no isAttached() check.
     */
    public static void startGetCurrentDebt(Context context, MessageBox messageBoxesController, int requestId, String[] acId) {
        Intent intent = new Intent(context, RemoteService.class);

        CurrentDebtExecutor.bindExtra(intent, acId);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_CURRENT_DEBT,
                context, intent, messageBoxesController, requestId);

    }

    public static void startGetCurrentDebt(BaseFragment baseFragment, int requestId, String[] acId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        CurrentDebtExecutor.bindExtra(intent, acId);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_CURRENT_DEBT, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);

    }

    /**
     * The only executor call here not named bindExtra. It still runs before startRequest, so the
     * account code is in the Intent when the Intent is handed over.
     */
    public static void startGetArchiveCards(BaseFragment baseFragment, int requestId, String acIdExt) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        ArchivedCardExecutor.setAccountCode(intent, acIdExt);
        startRequest(RemoteService.RequestMethod.GET_ARCHIVED_CARDS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * Two OperDetailsExecutor.bindExtra overloads serve GET_OPER_DETAILS. This one binds
     * showOnLoad and onlyReturnSmsHistory; the next binds account, operation and card ids. Every
     * argument is a String, so Java picks the overload only by count, two against three.
     */
    public static void startGetOperDetails(BaseFragment baseFragment, int requestId, String showOnLoad, String onlyReturnSmsHistory) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        OperDetailsExecutor.bindExtra(intent, showOnLoad, onlyReturnSmsHistory);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_OPER_DETAILS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);

    }

    /**
     * ID_AC, ID_OPER and ID_CARD are bound in that order. A call with exactly three Strings always
     * lands here, never in the two-argument form above.
     */
    public static void startGetOperDetails(BaseFragment baseFragment, int requestId,
                                           String ID_AC, String ID_OPER, String ID_CARD) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        OperDetailsExecutor.bindExtra(intent, ID_AC, ID_OPER, ID_CARD);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_OPER_DETAILS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);

    }

    /**
     * dFormat is a list, so one request can name several formats; accListId and the two dates are
     * single Strings. The constant is spelled GET_STATMENT_PDF.
     */
    public static void startGetStatementPdf(Context context, MessageBox messageBoxesController,
                                            int requestId, String accListId, String dFrom,
                                            String dTo, ArrayList<String> dFormat){
        Intent intent = new Intent(context, RemoteService.class);

        StatementPdfExecutor.bindExtra(intent, accListId, dFrom, dTo, dFormat);

        RemoteRequest.startRequest(RemoteService.RequestMethod.GET_STATMENT_PDF, context, intent, messageBoxesController, requestId);

    }

    /**
     * The two startPrepareDoc overloads bind appId and paymentId through PrepareDocumentExecutor
     * and send PREPARE_DOCUMENT. The fragment form reads getActivity() twice and has no attachment
     * check.
     */
    public static void startPrepareDoc(BaseFragment baseFragment, int requestId, String appId, String paymentId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        PrepareDocumentExecutor.bindExtra(intent, appId, paymentId);
        RemoteRequest.startRequest(RemoteService.RequestMethod.PREPARE_DOCUMENT,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    public static void startPrepareDoc(Context context, MessageBox messageBoxesController, int requestId, String appId, String paymentId) {
        Intent intent = new Intent(context, RemoteService.class);
        PrepareDocumentExecutor.bindExtra(intent, appId, paymentId);
        RemoteRequest.startRequest(RemoteService.RequestMethod.PREPARE_DOCUMENT, context, intent, messageBoxesController, requestId);
    }

    /**
     * Sends with the fast-payment flag set to false and no document id, using the four-argument
     * executor overload.
     */
    public static void startPostDoc(Context context, MessageBox messageBoxesController, int requestId, String[] paymentProps, String[] paymentValues) {
        Intent intent = new Intent(context, RemoteService.class);
        SendDocumentExecutor.bindExtra(intent, paymentProps, paymentValues, false);
        RemoteRequest.startRequest(RemoteService.RequestMethod.SEND_DOCUMENT, context, intent, messageBoxesController, requestId);
    }

    /**
     * Full form: fastPaymentFlow and the nullable fastPaymentDocId go to the five-argument
     * SendDocumentExecutor.bindExtra. paymentProps and paymentValues are two separate arrays
     * passed side by side; this method does not compare their lengths.
     */
    public static void startPostDoc(Context context, MessageBox messageBoxesController, int requestId, String[] paymentProps, String[] paymentValues, boolean fastPaymentFlow, Long fastPaymentDocId) {
        Intent intent = new Intent(context, RemoteService.class);
        SendDocumentExecutor.bindExtra(intent, paymentProps, paymentValues, fastPaymentFlow, fastPaymentDocId);
        RemoteRequest.startRequest(RemoteService.RequestMethod.SEND_DOCUMENT, context, intent, messageBoxesController, requestId);
    }

    /**
     * First of the Western Union lookups; each uses its own WESTERN_ constant. countryId and term
     * are both Strings, so their order is checked only by reading the call.
     */
    public static void startGetCities(Context context, MessageBox messageBoxesController, int requestId,
                                      String countryId, String term) {
        Intent intent = new Intent(context, RemoteService.class);
        WesternCitiesExecutor.bindExtra(intent, countryId, term);
        startRequest(RemoteService.RequestMethod.WESTERN_CITIES, context, intent, messageBoxesController, requestId);
    }

    /**
     * One country String under WESTERN_STATES.
     */
    public static void startGetStates(Context context, MessageBox messageBoxesController, int requestId,
                                      String country) {
        Intent intent = new Intent(context, RemoteService.class);
        WesternStatesExecutor.bindExtra(intent, country);
        startRequest(RemoteService.RequestMethod.WESTERN_STATES, context, intent, messageBoxesController, requestId);
    }

    /**
     * filter is the only extra bound for WESTERN_FEE.
     */
    public static void startGetWesternUnionFee(Context context, MessageBox messageBoxesController, int requestId,
                                               String filter) {
        Intent intent = new Intent(context, RemoteService.class);
        WesternUnionFeeExecutor.bindExtra(intent, filter);
        startRequest(RemoteService.RequestMethod.WESTERN_FEE, context, intent, messageBoxesController, requestId);
    }

    /**
     * Goes out as WESTERN_UNION_PDF, although its executor is OperDetailsPdfExecutor. id and state
     * are the two bound Strings.
     */
    public static void startGetsOperDetailsPdf(Context context, MessageBox messageBoxesController, int requestId,
                                               String id, String state) {
        Intent intent = new Intent(context, RemoteService.class);
        OperDetailsPdfExecutor.bindExtra(intent, id, state);
        startRequest(RemoteService.RequestMethod.WESTERN_UNION_PDF, context, intent, messageBoxesController, requestId);
    }

    /**
     * Four Strings, MTCN first and iLast last, bound positionally by WesternSearchExecutor. iLast
     * is a String here, not a number.
     */
    public static void startSearchWU(Context context, MessageBox messageBoxesController, int requestId,
                                     String MTCN, String stName, String stHistory, String iLast) {
        Intent intent = new Intent(context, RemoteService.class);
        WesternSearchExecutor.bindExtra(intent, MTCN, stName, stHistory, iLast);
        startRequest(RemoteService.RequestMethod.WESTERN_SEARCH, context, intent, messageBoxesController, requestId);
    }


    /**
     * The only request method here without the start prefix. It still sends a WESTERN_INFO request
     * without extras through startRequest.
     */
    public static void getWUAlerts(Context context, MessageBox messageBoxesController,
                                   int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.WESTERN_INFO, context, intent, messageBoxesController, requestId);
    }

    /**
     * The birth-country and destination-country lists use separate constants, and neither binds
     * extras.
     */
    public static void startGetBirthCountries(Context context, MessageBox messageBoxesController,
                                              int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.WESTERN_BIRTH_COUNTRIES, context, intent, messageBoxesController, requestId);
    }

    public static void startGetDestinationCountries(Context context, MessageBox messageBoxesController,
                                                    int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.WESTERN_DESTINATION_COUNTRIES, context, intent, messageBoxesController, requestId);
    }

    /**
     * countryId is the only extra for WESTERN_COUNTRY_CURRENCY.
     */
    public static void startGetCurrencies(Context context, MessageBox messageBoxesController, int requestId,
                                          String countryId) {
        Intent intent = new Intent(context, RemoteService.class);

        WesternCountryCurrencyExecutor.bindExtra(intent, countryId);

        startRequest(RemoteService.RequestMethod.WESTERN_COUNTRY_CURRENCY, context, intent, messageBoxesController, requestId);
    }


    /**
     * cardCode, ID_AC and operCode are three positional Strings bound by SNameExecutor for
     * GET_S_NAME.
     */
    public static void startGetSname(BaseFragment baseFragment, int requestId, String cardCode, String ID_AC, String operCode) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        SNameExecutor.bindExtra(intent, cardCode, ID_AC, operCode);

        startRequest(RemoteService.RequestMethod.GET_S_NAME, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);

    }

    // Fond payments section
    public static void startCheckPayment(Context context, MessageBox messageBoxesController, int requestId,
                                         String paymentProviderCode, String serviceCode, String ID_AC, String contractNumber,
                                         String contractToken, String dateFrom, Integer last) {
        // Seven values go to FpCheckPaymentExecutor in one call. last is the only boxed number and
        // may be null, while the six Strings are order-sensitive and none is checked here.
        Intent intent = new Intent(context, RemoteService.class);

        FpCheckPaymentExecutor.bindExtra(intent, paymentProviderCode, serviceCode,
                ID_AC, contractNumber, contractToken, dateFrom, last);

        startRequest(RemoteService.RequestMethod.FP_CHECK_PAYMENTS, context, intent, messageBoxesController, requestId);
    }

    /**
     * ID_AC and iType are bound for CHECK_QR. startGetQrShow below binds only iType.
     */
    public static void startCheckQr(Context context, MessageBox messageBoxesController, int requestId,
                                    String ID_AC, String iType) {
        Intent intent = new Intent(context, RemoteService.class);

        CheckQrExecutor.bindExtra(intent, ID_AC, iType);

        startRequest(RemoteService.RequestMethod.CHECK_QR, context, intent, messageBoxesController, requestId);
    }

    /**
     * iType alone is bound, with QR_SHOW as the constant.
     */
    public static void startGetQrShow(Context context, MessageBox messageBoxesController, int requestId,
                                      String iType) {
        Intent intent = new Intent(context, RemoteService.class);

        QrShowExecutor.bindExtra(intent, iType);

        startRequest(RemoteService.RequestMethod.QR_SHOW, context, intent, messageBoxesController, requestId);
    }

    /**
     * priorId is the single extra for GET_PRIOR_INFO.
     */
    public static void startGetPriorInfo(BaseFragment baseFragment, int requestId, String priorId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        PriorInfoExecutor.bindExtra(intent, priorId);

        startRequest(RemoteService.RequestMethod.GET_PRIOR_INFO, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * Takes a CardId object instead of a String id; it is the only parameter of that type in this
     * class and is bound together with operCode.
     */
    public static void startGetPriorInfoCardBlockCauses(BaseFragment baseFragment, int requestId,
                                                        CardId id, String operCode) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        PriorInfoCardBlockCausesExecutor.bindExtra(intent, id, operCode);

        startRequest(RemoteService.RequestMethod.GET_PRIOR_INFO_CARD_BLOCK_CAUSES, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    //Push News

    public static void startGetPrivateNews(BaseFragment baseFragment, int requestId, NewsType newsType,
                                            String iId_NewsCategory, String sKey_Session, Long iLastMarker, Integer showLast) {
        // newsType, the category, sKey_Session, iLastMarker and showLast are bound in one call.
        // iLastMarker and showLast are boxed and may be null; DEFAULT_SHOW_LAST is not filled in
        // here.
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);

        PrivateNewsExecutor.bindExtra(intent,newsType, iId_NewsCategory, sKey_Session, iLastMarker, showLast);

        startRequest(RemoteService.RequestMethod.GET_PRIVATE_NEWS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    public static void startGetPublicNews(BaseFragment baseFragment, int requestId, NewsType newsType,
                                           String selectedCityId, String hint, Long iNumberEntry,
                                           Integer showLast) {
        // selectedCityId and hint are Strings; iNumberEntry and showLast are nullable boxed
        // numbers passed straight to PublicNewsExecutor.
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        PublicNewsExecutor.bindExtra(intent, newsType, selectedCityId, hint, iNumberEntry, showLast);
        startRequest(RemoteService.RequestMethod.GET_PUBLIC_NEWS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * packId is a primitive int, so it is always sent.
     */
    public static void startGetPushEvents(BaseFragment baseFragment, int requestId, int packId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        PushEventsExecutor.bindExtra(intent, packId);
        startRequest(RemoteService.RequestMethod.PUSH_EVENTS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * The single boolean langRU is the only extra for PUSH_LANGUAGE.
     */
    public static void startSwitchPushLang(BaseFragment messageSender, int requestId, boolean langRU) {
        // The parameter is named messageSender but is used exactly like baseFragment elsewhere:
        // getActivity() twice and getMessageBox() once, with no attachment check.
        Intent intent = new Intent(messageSender.getActivity(), RemoteService.class);
        PushLanguageExecutor.bindExtra(intent, langRU);
        startRequest(RemoteService.RequestMethod.PUSH_LANGUAGE, messageSender.getActivity(), intent, messageSender.getMessageBox(), requestId);
    }

    public static void startPushUnsubscribe(Context context, MessageBox messageBoxesController, int requestId, String deviceToken) {
        Intent intent = new Intent(context, RemoteService.class);
        PushUnsubscribeExecutor.bindExtra(intent);
        startRequest(RemoteService.RequestMethod.PUSH_UNSUBSCRIBE, context, intent, messageBoxesController, requestId);
    }

    /**
     * GET_PUSH_STATUS carries no extras.
     */
    public static void startGetPushStatus(BaseFragment messageSender, int requestId) {
        Intent intent = new Intent(messageSender.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_PUSH_STATUS, messageSender.getActivity(), intent, messageSender.getMessageBox(), requestId);
    }

    /**
     * langId and deviceToken are the two bound Strings, in that order.
     */
    public static void startPushSubscribe(Context context, MessageBox messageBoxesController, int requestId, String langId, String deviceToken) {
        Intent intent = new Intent(context, RemoteService.class);
        PushSubscribeExecutor.bindExtra(intent, langId, deviceToken);
        startRequest(RemoteService.RequestMethod.PUSH_SUBSCRIBE, context, intent, messageBoxesController, requestId);
    }

    /**
     * Forced variant: the same two Strings plus a literal true for the executor's third parameter,
     * sent as PUSH_SUBSCRIBE_FORCE. It differs from startPushSubscribe in both the extra flag and
     * the constant.
     */
    public static void startPushSubscribeForce(Context context, MessageBox messageBoxesController, int requestId, String langId, String deviceToken) {
        Intent intent = new Intent(context, RemoteService.class);
        PushSubscribeExecutor.bindExtra(intent, langId, deviceToken, true);
        startRequest(RemoteService.RequestMethod.PUSH_SUBSCRIBE_FORCE, context, intent, messageBoxesController, requestId);
    }

    /**
     * The push card and push account lists are fragment requests without extras.
     */
    public static void startGetPushCards(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_PUSH_CARDS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    public static void startGetPushAccounts(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_PUSH_ACCOUNTS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * replyActivity is a raw Class passed, with title, text and deviceToken, to
     * PushConfirmExecutor. Nothing here checks what kind of class it is.
     */
    public static void startPushConfirm(Context context, MessageBox messageBox, int requestId, String title, String text, String deviceToken, Class replyActivity) {
        Intent intent = new Intent(context, RemoteService.class);
        PushConfirmExecutor.bindExtra(intent, title, text, deviceToken, replyActivity);
        startRequest(RemoteService.RequestMethod.PUSH_CONFIRM, context, intent, messageBox, requestId);
    }

    /**
     * Three methods share GET_PUSH_PACKETS. This one binds nothing; startGetPushPacketsByCard
     * binds card ids through bindExtraCards; startGetPushPacketsByAccount binds account codes
     * through bindExtraAccounts. Each Intent built here gets at most one of those lists.
     */
    public static void startGetPushPacketsByUser(Context context, MessageBox messageBoxesController, int requestId) {
        Intent intent = new Intent(context, RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_PUSH_PACKETS, context, intent, messageBoxesController, requestId);
    }

    public static void startGetPushPacketsByCard(Context context, MessageBox messageBoxesController, int requestId,
                                                 ArrayList<String> cardIds) {
        Intent intent = new Intent(context, RemoteService.class);
        PushPacketsExecutor.bindExtraCards(intent, cardIds);
        startRequest(RemoteService.RequestMethod.GET_PUSH_PACKETS,
                context, intent, messageBoxesController, requestId);
    }

    public static void startGetPushPacketsByAccount(Context context, MessageBox messageBoxesController, int requestId,
                                                    ArrayList<String> acCodeAccount) {
        Intent intent = new Intent(context, RemoteService.class);
        PushPacketsExecutor.bindExtraAccounts(intent, acCodeAccount);
        startRequest(RemoteService.RequestMethod.GET_PUSH_PACKETS,
                context, intent, messageBoxesController, requestId);
    }

    /**
     * idsNews is varargs of boxed Long, so omitting it sends an empty array.
     * POST_PRIVATE_NEWS_MARK_READ takes no other input.
     */
    public static void startPostPrivateNewsRead(Context context, MessageBox messageBoxesController,
                                                int requestId, Long... idsNews) {
        Intent intent = new Intent(context, RemoteService.class);
        PostPrivateNewsMarkReadExecutor.bindExtra(intent, idsNews);
        startRequest(RemoteService.RequestMethod.POST_PRIVATE_NEWS_MARK_READ, context, intent, messageBoxesController, requestId);
    }

    /**
     * GET_PATTERNS is sent without extras.
     */
    public static void startGetPatterns(BaseFragment baseFragment, int requestId) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        startRequest(RemoteService.RequestMethod.GET_PATTERNS, baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * iKind, hint and jPatternData are Strings; iNumberEntry is a boxed Long that may be null.
     * PostPatternsExecutor receives all four in the order shown.
     */
    public static void startPostPattern(BaseFragment baseFragment, int requestId, String iKind, Long iNumberEntry, String hint, String jPatternData) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        PostPatternsExecutor.bindExtra(intent, iKind, iNumberEntry, hint, jPatternData);
        startRequest(RemoteService.RequestMethod.POST_PATTERNS,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }

    /**
     * iNumberEntry is a primitive long here, unlike the nullable Long of startPostPattern, so a
     * number is always bound for DELETE_PATTERN.
     */
    public static void startDeletePattern(BaseFragment baseFragment, int requestId, long iNumberEntry) {
        Intent intent = new Intent(baseFragment.getActivity(), RemoteService.class);
        DeletePatternExecutor.bindExtra(intent, iNumberEntry);
        startRequest(RemoteService.RequestMethod.DELETE_PATTERN,
                baseFragment.getActivity(), intent, baseFragment.getMessageBox(), requestId);
    }
}
