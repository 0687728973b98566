/*
 * Maps each supported document kind to a display string resource and three classes: the document's
 * response model, a confirmation action class and a history info class. confirmGet creates a new
 * confirmation action by reflection on every call. getHistoryInfo creates the history info once
 * per constant and keeps it in that constant's public field, and every historyGet* method reads a
 * Cursor row or ExtraDocFields through that cached object. A reflection failure is logged and
 * rethrown as UnsupportedOperationException carrying the constant's name. Several constants share
 * classes or string resources, so only the constant itself tells them apart.
 */
package ru.raltenor.service;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

import java.lang.reflect.Constructor;

import ru.raltenor.R;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.ChangePinDoc;
import ru.raltenor.io.resp.FpDefaultBankDoc;
import ru.raltenor.io.resp.FpSendByPhoneDoc;
import ru.raltenor.io.resp.MtcnDoc;
import ru.raltenor.io.resp.PushActivate;
import ru.raltenor.io.resp.PushPacketDoc;
import ru.raltenor.io.resp.pay.doc.CardRequisitesDoc;
import ru.raltenor.io.resp.pay.doc.IbCancelIdep;
import ru.raltenor.io.resp.pay.doc.IbCancelMdep;
import ru.raltenor.io.resp.pay.doc.IbCard2Card;
import ru.raltenor.io.resp.pay.doc.IbCardBlock;
import ru.raltenor.io.resp.pay.doc.IbCardUnblock;
import ru.raltenor.io.resp.pay.doc.IbConvFixRate;
import ru.raltenor.io.resp.pay.doc.IbConvMdep;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.IbOurAccTransfer;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.IbRefuelIdep;
import ru.raltenor.io.resp.pay.doc.IbReqGroupCardLimModify;
import ru.raltenor.io.resp.pay.doc.IbReqLoginByCardStatus;
import ru.raltenor.io.resp.pay.doc.IbRequestCardLiMModify;
import ru.raltenor.io.resp.pay.doc.IbRequestIdep;
import ru.raltenor.io.resp.pay.doc.IbRequestMdep;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.IbWesternUnionReceive;
import ru.raltenor.io.resp.pay.doc.IbWesternUnionSend;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.confirmation.BaseConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.CardRequisitesConfirmAction;
import ru.raltenor.ux.ib.pay.confirmation.ChangePinConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.FpDefaultBankAction;
import ru.raltenor.ux.ib.pay.confirmation.FpDefaultBankActionCancel;
import ru.raltenor.ux.ib.pay.confirmation.FpDefaultBankFlagAction;
import ru.raltenor.ux.ib.pay.confirmation.FpSendByPhoneDocConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.FpSendByPhoneDocConfirmationActionReceive;
import ru.raltenor.ux.ib.pay.confirmation.IbCancelIdepConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbCancelMdepConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbCard2CardConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbCardBlockConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbCardPayConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbCardUnblockConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbConvFixRateConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbConvMdepConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbInsidePayRubConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbInsideValConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbOurAccTransferConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbOutsideValConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbPayRubConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbPushActivateConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbPushPacketsConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbRefuelIdepConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbReqCardLimModifyConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbReqGroupCardLimModifyConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbReqIdepConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbReqLoginByCardStatusConfirmationFragment;
import ru.raltenor.ux.ib.pay.confirmation.IbReqMdepConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbWesternUnionReceiveConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.IbWesternUnionSendConfirmationAction;
import ru.raltenor.ux.ib.pay.confirmation.MtcnAction;
import ru.raltenor.ux.ib.pay.history.BaseHistoryInfo;
import ru.raltenor.ux.ib.pay.history.ExtraDocFields;
import ru.raltenor.ux.ib.pay.history.FpSendByPhoneDocHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbCancelIdepHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbCancelMdepHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbCard2CardHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbCardBlockHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbCardUnblockHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbConvFixRateHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbConvMdepHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbInsidePayRubHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbInsideValHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbOurAccTransferHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbOutsideValHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbPayRubHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbRefuelIdepHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbReqCardLimModifyHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbReqGroupCardLimModifyHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbReqLoginByCardStatusHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbRequestIdepHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbRequestMdepHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbTypePayHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbWesternUnionReceiveHistoryInfo;
import ru.raltenor.ux.ib.pay.history.IbWesternUnionSendHistoryInfo;

/**
 * Each constant is a single shared instance, so the cached historyInfo below is shared by every
 * caller for that document kind.
 */
public enum DocType {

    IB_CONV_FIX_RATE(
            R.string.konvertaciya,

            IbConvFixRate.class,
            IbConvFixRateConfirmationAction.class,
            IbConvFixRateHistoryInfo.class
    ),

    /**
     * The history class is null, so getHistoryInfo for this constant fails inside its try block
     * and surfaces as UnsupportedOperationException.
     */
    VIRT_CARD_CVV(
            R.string.cvv,

            CardRequisitesDoc.class,
            CardRequisitesConfirmAction.class,
            null
    ),

    IB_PAY_RUB(
            R.string.vneshniy_rubleviy,

            IbPayRub.class,
            IbPayRubConfirmationAction.class,
            IbPayRubHistoryInfo.class
    ),

    IB_INSIDE_PAY_RUB(
            R.string.vnutribankovskiy_rubleviy,

            IbInsidePayRub.class,
            IbInsidePayRubConfirmationAction.class,
            IbInsidePayRubHistoryInfo.class
    ),

    IB_OUR_ACC_TRANSFER(
            R.string.na_svoi_scheta,

            IbOurAccTransfer.class,
            IbOurAccTransferConfirmationAction.class,
            IbOurAccTransferHistoryInfo.class
    ),

    IB_CARD_PAY(
            R.string.tipovie_plateji,

            IbTypePay.class,
            IbCardPayConfirmationAction.class,
            IbTypePayHistoryInfo.class
    ),

    IB_REQ_CARD_LIM_MODIFY(
            R.string.zayavka_na_izmenenie_limitov_po_karte,

            IbRequestCardLiMModify.class,
            IbReqCardLimModifyConfirmationAction.class,
            IbReqCardLimModifyHistoryInfo.class
    ),

    IB_REQ_IDEP(
            R.string.zayavka_na_otkrytie_inet_vklada,

            IbRequestIdep.class,
            IbReqIdepConfirmationAction.class,
            IbRequestIdepHistoryInfo.class
    ),

    IB_REQ_MDEP(
            R.string.zayavka_na_otkrytie_multivalutnogo_inet_vklada,

            IbRequestMdep.class,
            IbReqMdepConfirmationAction.class,
            IbRequestMdepHistoryInfo.class
    ),

    IB_CANCEL_IDEP(
            R.string.zayavka_na_zakrytie_internet_vklada,

            IbCancelIdep.class,
            IbCancelIdepConfirmationAction.class,
            IbCancelIdepHistoryInfo.class
    ),

    IB_C2C_FAST_PAY(
            R.string.ib_c2c_fast_pay,

            FpSendByPhoneDoc.class,
            FpSendByPhoneDocConfirmationAction.class,
            FpSendByPhoneDocHistoryInfo.class
    ),

    /**
     * Same document and history classes as IB_C2C_FAST_PAY; only the name resource and the
     * confirmation action differ.
     */
    IB_C2C_FAST_PAY_RECEIVE(
            R.string.ib_c2c_fast_pay_receive,

            FpSendByPhoneDoc.class,
            FpSendByPhoneDocConfirmationActionReceive.class,
            FpSendByPhoneDocHistoryInfo.class
    ),

    IB_CANCEL_MDEP(
            R.string.zayavka_na_zakrytie_multi_inet_vklada,

            IbCancelMdep.class,
            IbCancelMdepConfirmationAction.class,
            IbCancelMdepHistoryInfo.class
    ),

    IB_REFUEL_IDEP(
            R.string.zayavka_na_popolnenie_inet_vklada,

            IbRefuelIdep.class,
            IbRefuelIdepConfirmationAction.class,
            IbRefuelIdepHistoryInfo.class
    ),

    IB_CONV_MDEP(
            R.string.zayavka_na_conv_valut_in_multi_inet_vklad,

            IbConvMdep.class,
            IbConvMdepConfirmationAction.class,
            IbConvMdepHistoryInfo.class
    ),

    IB_REQ_LOGIN_BY_CARD_STATUS(
            R.string.blokirovka_vhoda_po_nomeru_karty,

            IbReqLoginByCardStatus.class,
            IbReqLoginByCardStatusConfirmationFragment.class,
            IbReqLoginByCardStatusHistoryInfo.class
    ),

    /**
     * Reuses the IbInsidePayRub document class, with its own confirmation action and history info.
     */
    IB_INSIDE_VAL(
            R.string.vnutribankovskiy_val,

            IbInsidePayRub.class,
            IbInsideValConfirmationAction.class,
            IbInsideValHistoryInfo.class
    ),

    /**
     * Reuses the IbPayRub document class, with its own confirmation action and history info.
     */
    IB_OUTSIDE_VAL(
            R.string.vneshniy_val,

            IbPayRub.class,
            IbOutsideValConfirmationAction.class,
            IbOutsideValHistoryInfo.class
    ),

    IB_WESTERN_UNION(
            R.string.western_union,

            IbWesternUnionSend.class,
            IbWesternUnionSendConfirmationAction.class,
            IbWesternUnionSendHistoryInfo.class
    ),

    /**
     * Shares its name resource with IB_WESTERN_UNION, so the displayed label alone does not tell
     * the two apart.
     */
    IB_WESTERN_UNION_PAY(
            R.string.western_union,

            IbWesternUnionReceive.class,
            IbWesternUnionReceiveConfirmationAction.class,
            IbWesternUnionReceiveHistoryInfo.class
    ),

    IB_CARD2CARD(
            R.string.card2card,

            IbCard2Card.class,
            IbCard2CardConfirmationAction.class,
            IbCard2CardHistoryInfo.class
    ),

    IB_REQ_GROUP_CARD_LIM_MODIFY(
            R.string.ib_req_group_card_lim_modify,

            IbReqGroupCardLimModify.class,
            IbReqGroupCardLimModifyConfirmationAction.class,
            IbReqGroupCardLimModifyHistoryInfo.class
    ),

    IB_CARD_BLOCK(
            R.string.ib_card_block,

            IbCardBlock.class,
            IbCardBlockConfirmationAction.class,
            IbCardBlockHistoryInfo.class
    ),

    IB_UNBLOCK_CARD_STATEMENT(
            R.string.razblokirovka_karti,
            IbCardUnblock.class,
            IbCardUnblockConfirmationAction.class,
            IbCardUnblockHistoryInfo.class
    ),

    /**
     * Identical classes to IB_UNBLOCK_CARD_STATEMENT; only the name resource differs.
     */
    IB_UNBLOCK_DCARD_STATEMENT(
        R.string.razblokirovka_generatora_kodov,
        IbCardUnblock.class,
        IbCardUnblockConfirmationAction.class,
        IbCardUnblockHistoryInfo.class
    ),

    /**
     * Uses BaseHistoryInfo itself, which getHistoryInfo instantiates reflectively, so that class
     * must be concrete and have the public (Context, Boolean, AQuery) constructor.
     */
    IB_REQ_PUSH_ACTIVATE(
            R.string.aktivaciya_push,

            PushActivate.class,
            IbPushActivateConfirmationAction.class,
            BaseHistoryInfo.class
    ),

    /**
     * Shares its name resource with IB_REQ_PUSH_ACTIVATE but uses a different document class and
     * action.
     */
    IB_REQ_SMS_PHONE(
            R.string.aktivaciya_push,

            PushPacketDoc.class,
            IbPushPacketsConfirmationAction.class,
            BaseHistoryInfo.class
    ),

    CHANGE_PIN(
            R.string.smena_pin_koda,

            ChangePinDoc.class,
            ChangePinConfirmationAction.class,
            BaseHistoryInfo.class
    ),

    IB_WESTERN_MTCN(
            R.string.western_mtcn,
            MtcnDoc.class,
            MtcnAction.class,
            BaseHistoryInfo.class
    ),
    /**
     * This constant and the two after it share the name resource and FpDefaultBankDoc; only the
     * confirmation action class differs.
     */
    IB_BANK_FAST_PAY(
            R.string.western_mtcn,
            FpDefaultBankDoc.class,
            FpDefaultBankFlagAction.class,
            BaseHistoryInfo.class
    ),
    IB_DEFAULT_BANK_CANCEL(
            R.string.western_mtcn,
            FpDefaultBankDoc.class,
            FpDefaultBankActionCancel.class,
            BaseHistoryInfo.class
    ),
    IB_DEFAULT_BANK_FAST_PAY(
            R.string.western_mtcn,
            FpDefaultBankDoc.class,
            FpDefaultBankAction.class,
            BaseHistoryInfo.class
    );


    public static final int CACHE_SIZE = 10;

    public int nameResId;

    /**
     * Document model class for this kind, returned by getDocClass.
     */
    public Class<? extends Object> docClass;
    public Class<? extends BaseHistoryInfo> historyInfoClass;
    /**
     * Must declare a public (BaseFragment, AQuery) constructor, since confirmGet looks it up with
     * getConstructor.
     */
    public Class<? extends BaseConfirmationAction> confirmActionClass;

    /**
     * Filled lazily by getHistoryInfo; while it is non-null, later calls return it unchanged,
     * ignoring the fragment and AQuery they pass in.
     */
    public BaseHistoryInfo historyInfo;

    /**
     * The constructor takes the action class before the history class, while the fields above
     * declare them the other way round.
     */
    private DocType(
            final int nameId,

            final Class<? extends Object> docClass,
            final Class<? extends BaseConfirmationAction> confirmActionClass,
            final Class<? extends BaseHistoryInfo> historyInfoClass
    ) {
        // Stored as-is; it is a string resource id.
        nameResId = nameId;

        this.docClass = docClass;
        this.confirmActionClass = confirmActionClass;
        this.historyInfoClass = historyInfoClass;
    }

    public BaseConfirmationAction confirmGet(
            final BaseFragment baseFragment,
            final AQuery aq
    ) throws HandlerException {

        BaseConfirmationAction baseConfirmationAction = null;

        try {
            // getConstructor matches only public constructors with exactly these parameter types,
            // so a subclass-typed or non-public constructor throws NoSuchMethodException here.
            Constructor<? extends BaseConfirmationAction> constructor = confirmActionClass.getConstructor(BaseFragment.class, AQuery.class);
            // A new action is built on each call; nothing is cached, unlike the history info.
            baseConfirmationAction = constructor.newInstance(baseFragment, aq);
        } catch (final Exception e) {
            // Any failure in lookup or construction, including an exception thrown inside the
            // action's constructor, ends up here.
            Logger.e(e);
            // Rethrown unchecked, so callers catching only HandlerException will not catch it.
            throw new UnsupportedOperationException("no such action doc_type=" + name());
        }

        return baseConfirmationAction;
    }

    /**
     * Returns the cached history info, creating it on the first call from this fragment's
     * application context, tablet flag and AQuery.
     */
    public final BaseHistoryInfo getHistoryInfo(
            final BaseFragment baseFragment,
            final AQuery aq
    ) throws HandlerException {

        if (historyInfo == null) {
            try {
                // The second parameter is the boxed Boolean class, so a history class that
                // declares a primitive boolean parameter is not found.
                Constructor<? extends BaseHistoryInfo> constructor = historyInfoClass.getConstructor(Context.class, Boolean.class, AQuery.class);
                // The application context is passed because the object stays in the enum constant
                // beyond any single activity; if the fragment is detached, getActivity() yields
                // null and the NullPointerException lands in the catch below.
                historyInfo = constructor.newInstance(baseFragment.getActivity().getApplicationContext(), baseFragment.isTablet(), aq);
            } catch (final Exception e) {
                // Reached for a null historyInfoClass, a missing constructor, an abstract class or
                // a constructor that throws; historyInfo stays null, so the next call retries.
                Logger.e(e);
                throw new UnsupportedOperationException("no such action doc_type=" + name());
            }
        }
        return historyInfo;
    }

    public String historyGetHeader(
            final BaseFragment baseFragment,
            final AQuery aq,
            final Cursor cur
    ) throws HandlerException {
        // Header text for one history row; the cursor must already be positioned on that row.
        return getHistoryInfo(baseFragment, aq).getHeader(cur);
    }

    public String historyGetImageRec(
            final BaseFragment baseFragment,
            final AQuery aq,
            final Cursor cur
    ) throws HandlerException {
        // Delegates to the cached history info, so the same fragment and AQuery rules as
        // getHistoryInfo apply.
        return getHistoryInfo(baseFragment, aq).getImageRec(cur);
    }

    public Class<? extends Object> getDocClass() {
        return docClass;
    }

    public BaseHistoryInfo.InfoKeyValue historyGetFromInfo(
            final BaseFragment baseFragment,
            final AQuery aq,
            final ExtraDocFields extraDocFields) throws HandlerException {
        // Returns the "from" key/value pair built from the document's extra fields.
        return getHistoryInfo(baseFragment, aq).getFromInfo(extraDocFields);
    }

    public BaseHistoryInfo.InfoKeyValue historyGetToInfo(
            final BaseFragment baseFragment,
            final AQuery aq,
            final ExtraDocFields extraDocFields) throws HandlerException {
        // Returns the "to" key/value pair built from the same extra fields.
        return getHistoryInfo(baseFragment, aq).getToInfo(extraDocFields);
    }

    public BaseHistoryInfo.InfoKeyValue historyGetAmount(
            final BaseFragment baseFragment,
            final AQuery aq,
            final ExtraDocFields extraDocFields
    ) throws HandlerException {
        // Returns the amount key/value pair built from the same extra fields.
        return getHistoryInfo(baseFragment, aq).getAmount(extraDocFields);
    }

    public int getNameId() {
        return nameResId;
    }
}
