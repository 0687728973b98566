package ru.raltenor.ux.ib.operdetails;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbDocOper;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.service.TransactionType;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.opers.TwoColumnsWidget;

/**
 * Детализация операции. Loads the details of one operation (GET_OPER_DETAILS by src_type and
 * src_id) unless a document is given, and hands them to the {@link BaseOperAction} of its source
 * type.
 *
 * @see ru.raltenor.ux.ib.OperDetailsActivity
 */
public class OperDetailsFragment extends BaseFragment {
    public static final String TAG = OperDetailsFragment.class.getSimpleName();

    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_DOCUMENT = "extra_document";

    public static final int TAG_OPER_DETAILS = 1;

    /**
     * Source types whose renderer takes the whole IbTranDetailsResponse and reads its doc itself.
     * The other IbTranDetailsResponse types get the doc alone; the rest of the types have their own
     * response class, which is passed as it is.
     */
    public static final EnumSet<TransactionType> WHOLE_RESPONSE_TYPES = EnumSet.of(
            TransactionType.IB_PAY_RUB,
            TransactionType.IB_INSIDE_PAY_RUB,
            TransactionType.IB_OUR_ACC_TRANSFER,
            TransactionType.IB_CONV_FIX_RATE,
            TransactionType.IB_CARD2CARD,
            TransactionType.IB_C2C_FAST_PAY,
            TransactionType.IB_C2C_FAST_PAY_RECEIVE,
            TransactionType.CHANGE_PIN,
            TransactionType.IB_WESTERN_UNION,
            TransactionType.IB_WESTERN_UNION_PAY);

    /**
     * Параметры экрана. Travel as Gson JSON (fragment arguments, activity extras, dialog
     * listeners).
     */
    public static class Params {
        /** Тип документа (src_type of the operation, lower case) */
        public String srcType;
        /** Идентификатор документа */
        public String srcId;
        /** Part of the card authorisation's oper_type sent with its request */
        public String reversal;
        /** Шаблон, по которому сделан платеж. Set with needPatternBlock by the payment screens;
         * this screen does not show a pattern block. */
        public Long patternId;
        public boolean needPatternBlock;
        /** Show the document's processing history (docOpers) */
        public boolean showDocHistory;
        /** Получатель платежа */
        public String recName;
        public Long recId;
        /** Описание документа (may hold html line breaks) */
        public String docDesc;
    }

    public Params params;
    public TransactionType transactionType;
    /** The loaded details: the handler's response object or the document given to newInstance. */
    public Serializable details;
    public boolean requested;
    public BaseOperAction action;

    public TextView tvHeader;
    public LinearLayout llDocHistory;
    public LinearLayout llDocHistoryContent;

    /**
     * @param params параметры; null gives default Params (nothing to load)
     * @param doc    details to show without a request, or null to load them
     */
    public static OperDetailsFragment newInstance(Params params, Serializable doc) {
        OperDetailsFragment fragment = new OperDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = ParserUtils.newGson();
        args.putString(EXTRA_PARAMS, gson.toJson(params != null ? params : new Params()));
        if (doc != null) {
            args.putSerializable(EXTRA_DOCUMENT, doc);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_PARAMS)) {
            params = ParserUtils.newGson().fromJson(args.getString(EXTRA_PARAMS), Params.class);
        }
        if (params == null) {
            params = new Params();
        }
        transactionType = typeOf(params.srcType);

        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_DOCUMENT)) {
            details = savedInstanceState.getSerializable(EXTRA_DOCUMENT);
        } else if (args != null && args.containsKey(EXTRA_DOCUMENT)) {
            details = args.getSerializable(EXTRA_DOCUMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_operdetails, container, false);
        addContainers(root);

        tvHeader = (TextView) root.findViewById(R.id.textView_firstBlockHeader);
        String header = headerHtml();
        if (transactionType == null) {
            tvHeader.setText(R.string.ne_podderjivaemiy_tip_operacii);
            tvHeader.setVisibility(View.VISIBLE);
        } else if (header != null) {
            tvHeader.setText(Html.fromHtml(header));
            tvHeader.setVisibility(View.VISIBLE);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (details != null) {
            showDetails();
        } else if (transactionType != null && params.srcId != null && !requested) {
            requested = true;
            // src_type, src_id and reversal; a null reversal is left out of the request.
            RemoteRequest.startGetOperDetails(this, TAG_OPER_DETAILS, params.srcType, params.srcId, params.reversal);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (details != null) {
            outState.putSerializable(EXTRA_DOCUMENT, details);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
        if (tag == TAG_OPER_DETAILS) {
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
        if (tag == TAG_OPER_DETAILS) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            details = data.getSerializable("extra_results");
            if (details != null && getView() != null) {
                showDetails();
            }
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
        // The error dialog is shown by the base class.
        if (tag == TAG_OPER_DETAILS) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    /**
     * Adds to the layout the containers the renderers look up by id: the two-column block and
     * linear1inner in linear1, the merchant block after linear1, linear2inner in linear2 (hidden
     * until a renderer shows it) and the document history after linear2.
     */
    public final void addContainers(View root) {
        LinearLayout linear1 = (LinearLayout) root.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout) root.findViewById(R.id.linear2);
        ViewGroup main = (ViewGroup) linear1.getParent();

        LinearLayout twoColumnLayout = newBlock(R.id.ll_operDetailsTwoColumnLayout, View.GONE);
        TwoColumnsWidget twoColumns = new TwoColumnsWidget(getActivity());
        twoColumns.setId(R.id.tc_operDetailsTwoColumn);
        twoColumnLayout.addView(twoColumns);
        linear1.addView(twoColumnLayout);
        linear1.addView(newBlock(R.id.linear1inner, View.VISIBLE));

        LinearLayout merchant = newBlock(R.id.ll_operDetailsMerchant, View.GONE);
        merchant.addView(newBlock(R.id.ll_operDetailsMerchantContent, View.VISIBLE));
        main.addView(merchant, main.indexOfChild(linear1) + 1);

        linear2.addView(newBlock(R.id.linear2inner, View.VISIBLE));
        linear2.setVisibility(View.GONE);

        llDocHistory = newBlock(View.NO_ID, View.GONE);
        TextView title = new TextView(getActivity());
        title.setText(R.string.istoriya);
        title.setTypeface(null, Typeface.BOLD);
        llDocHistory.addView(title);
        llDocHistoryContent = newBlock(View.NO_ID, View.VISIBLE);
        llDocHistory.addView(llDocHistoryContent);
        main.addView(llDocHistory, main.indexOfChild(linear2) + 1);
    }

    public final LinearLayout newBlock(int id, int visibility) {
        LinearLayout block = new LinearLayout(getActivity());
        block.setId(id);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        block.setVisibility(visibility);
        return block;
    }

    /**
     * Maps the details into the current view through the renderer of the source type, then adds
     * the document history when asked for.
     */
    public final void showDetails() {
        AQuery aq = BaseFragmentUtils.aq(getView());
        action = createAction(transactionType, aq);
        if (action == null) {
            return;
        }
        try {
            action.mapViews(dataFor(details));
        } catch (Exception e) {
            // Details of an unexpected shape leave the screen empty rather than crash it.
            Logger.e(e);
        }
        if (params.showDocHistory && details instanceof IbTranDetailsResponse) {
            showDocHistory(((IbTranDetailsResponse) details).docOpers);
        }
    }

    /**
     * What the renderer of this type reads: the doc of an IbTranDetailsResponse unless the type is
     * one of WHOLE_RESPONSE_TYPES, otherwise the details as they are.
     */
    public final Serializable dataFor(Serializable loaded) {
        if (loaded instanceof IbTranDetailsResponse && !WHOLE_RESPONSE_TYPES.contains(transactionType)) {
            Object doc = ((IbTranDetailsResponse) loaded).doc;
            if (doc instanceof Serializable) {
                return (Serializable) doc;
            }
        }
        return loaded;
    }

    public final void showDocHistory(IbDocOper[] docOpers) {
        llDocHistoryContent.removeAllViews();
        if (docOpers == null || docOpers.length == 0) {
            llDocHistory.setVisibility(View.GONE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (IbDocOper oper : docOpers) {
            View row = inflater.inflate(R.layout.list_namevalue, llDocHistoryContent, false);
            List<String> lines = new ArrayList<>();
            if (oper.time != null) {
                lines.add(DateUtils.convert(oper.time, DateUtils.DDMMYYYYHHMM_FORMAT));
            }
            if (!TextUtils.isEmpty(oper.operPerformer)) {
                lines.add(oper.operPerformer);
            }
            if (!TextUtils.isEmpty(oper.description)) {
                lines.add(oper.description);
            }
            ((TextView) row.findViewById(R.id.text1)).setText(oper.operation);
            ((TextView) row.findViewById(R.id.text2)).setText(TextUtils.join("\n", lines));
            llDocHistoryContent.addView(row);
        }
        llDocHistory.setVisibility(View.VISIBLE);
    }

    /**
     * Header from the receiver name and the document description, or null when both are empty.
     */
    public final String headerHtml() {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(params.recName)) {
            parts.add(TextUtils.htmlEncode(params.recName));
        }
        if (!TextUtils.isEmpty(params.docDesc)) {
            parts.add(params.docDesc);
        }
        return parts.isEmpty() ? null : TextUtils.join("<br/>", parts);
    }

    /**
     * Renderer for the source type, or null for an unknown type.
     */
    public BaseOperAction createAction(TransactionType type, AQuery aq) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case CARD_TRANSACTION:
            case CARD_AUTH_TRANSACTION:
                return new CardTransactionOperAction(this, aq, params);
            case CASH_OPER:
                return new CashOperAction(this, aq, params);
            case INCOME_RUB:
                return new IncomeRubOperAction(this, aq, params);
            case INCOME_VAL:
                return new IncomeValOperAction(this, aq, params);
            case MEMO_ORDER:
                return new MemoOperAction(this, aq, params);
            case WWW_CARD_PAY:
                return new WwwCardPayOperAction(this, aq, params);
            case IB_PAY_RUB:
                return new IbPayRubOperAction(this, aq, params);
            case IB_INSIDE_PAY_RUB:
                return new IbInsidePayRubOperAction(this, aq, params);
            case IB_OUR_ACC_TRANSFER:
                return new IbOurAccTransferOperAction(this, aq, params);
            case IB_CONV_FIX_RATE:
                return new IbConvFixRateOperAction(this, aq, params);
            case IB_CONV_MDEP:
                return new IbConvMdepOperAction(this, aq, params);
            case IB_REQ_IDEP:
                return new IbReqIdepOperAction(this, aq, params);
            case IB_REQ_MDEP:
                return new IbReqMdepOperAction(this, aq, params);
            case IB_CANCEL_IDEP:
                return new IbCancelIdepOperAction(this, aq, params);
            case IB_CANCEL_MDEP:
                return new IbCancelMdepOperAction(this, aq, params);
            case IB_REFUEL_IDEP:
                return new IbRefuelIdepOperAction(this, aq, params);
            case IB_CARD2CARD:
                return new IbCard2CardOperAction(this, aq, params);
            case IB_C2C_FAST_PAY:
                return new FpSendByPhoneOperAction(this, aq, params);
            case IB_C2C_FAST_PAY_RECEIVE:
                return new FpSendByPhoneOperActionReceive(this, aq, params);
            case IB_REQ_CARD_LIM_MODIFY:
                return new IbReqCardLimModifyOperAction(this, aq, params);
            case IB_REQ_GROUP_CARD_LIM_MODIFY:
                return new IbReqGroupCardLimModifyOperAction(this, aq, params);
            case IB_CARD_BLOCK:
                return new IbCardBlockOperAction(this, aq, params);
            case IB_REQ_LOGIN_BY_CARD_STATUS:
                return new IbReqLoginByCardStatusOperAction(this, aq, params);
            case IB_WESTERN_UNION:
                return new WesternUnionSendOperAction(this, aq, params);
            case IB_WESTERN_UNION_PAY:
                return new IbWesternUnionPayAction(this, aq, params);
            case CHANGE_PIN:
                return new ChangePinOperAction(this, aq, params);
            default:
                return null;
        }
    }

    /**
     * src_type comes in lower case; null or an unknown name gives null.
     */
    public static TransactionType typeOf(String srcType) {
        if (srcType == null) {
            return null;
        }
        try {
            return TransactionType.valueOf(srcType.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
