package ru.raltenor.ux.ib.pay.opers.westernunion.send;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.WesternUnionSources;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.io.resp.WesternUnionDoc;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.io.resp.pay.westernunion.FeeResponse;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.opers.PayDocFormFragment;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternUnionSelectedListener;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo.AdditionalInfoWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivity;
import ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity.AlertActivityValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.amount.AmountWesternUnionValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.amount.AmountWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternUnionSelectedListener;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.receiver.ReceiverWesternValues;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternUnionSelectedListener;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternUnionWidget;
import ru.raltenor.ux.ib.pay.opers.westernunion.sender.SenderWesternValues;

/**
 * Western Union transfer: sender (account, Western Union card), receiver, amount with the fee
 * quote, and message. The amount editor needs the sender and receiver, so each choice is handed
 * on to it. The document is built from the fee quote and the choices.
 */
@DataChecker.DataCheckerContainer
public class WesternUnionSendFragment extends PayDocFormFragment {

    public static final String TAG = WesternUnionSendFragment.class.getSimpleName();

    public static final String EXTRA_VALUES = "extra_values";

    public interface Delegate extends PayDocFormFragment.Delegate {
    }

    @DataChecker.DataCheckerField
    public SenderWesternUnionWidget senderWidget;
    @DataChecker.DataCheckerField
    public ReceiverWesternUnionWidget receiverWidget;
    @DataChecker.DataCheckerField
    public AmountWesternUnionWidget amountWidget;
    @DataChecker.DataCheckerField
    public AdditionalInfoWesternUnionWidget additionalWidget;

    public AQuery aq;
    public WesternSendValues values;
    public WesternUnionDoc document;

    public static WesternUnionSendFragment newInstance(WesternSendValues values) {
        WesternUnionSendFragment fragment = new WesternUnionSendFragment();
        Bundle args = buildArgs(null, null);
        if (values != null) args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        fragment.setArguments(args);
        return fragment;
    }

    public static WesternUnionSendFragment newInstance(WesternUnionDoc operation) {
        WesternUnionSendFragment fragment = new WesternUnionSendFragment();
        fragment.setArguments(buildArgs(null, operation));
        return fragment;
    }

    /**
     * A template carries its document, which is a Western Union document as well.
     */
    public static WesternUnionSendFragment newInstance(IbDocPattern template) {
        WesternUnionSendFragment fragment = new WesternUnionSendFragment();
        fragment.setArguments(buildArgs(template, template != null ? template.doc : null));
        return fragment;
    }

    @Override
    public DocType getDocType() {
        return DocType.IB_WESTERN_UNION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        document = readDocument(WesternUnionDoc.class);
        if (getArguments().containsKey(EXTRA_VALUES)) {
            values = gson.fromJson(getArguments().getString(EXTRA_VALUES), WesternSendValues.class);
        }
        if (values == null) values = new WesternSendValues();
        if (document != null) {
            if (TextUtils.isEmpty(values.serviceTermsText)) values.serviceTermsText = document.serviceTermsText;
            if (TextUtils.isEmpty(values.fraudNoticeText)) values.fraudNoticeText = document.fraudNoticeText;
            if (TextUtils.isEmpty(values.phoneNumber)) values.phoneNumber = document.senderPhone;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_westernunion_send, container, false);
        aq = BaseFragmentUtils.aq(view);
        senderWidget = (SenderWesternUnionWidget) view.findViewById(R.id.senderWidget_wuSend);
        receiverWidget = (ReceiverWesternUnionWidget) view.findViewById(R.id.receiverWidget_wuSend);
        amountWidget = (AmountWesternUnionWidget) view.findViewById(R.id.amountWidget_wuSend);
        additionalWidget = (AdditionalInfoWesternUnionWidget) view.findViewById(R.id.additionalWidget_wuSend);

        if (pattern != null) {
            aq.id(R.id.tv_wuSendPattern).visible().text(pattern.label);
        }
        if (savedInstanceState == null) {
            fillFromDocument();
        }

        senderWidget.setSelectedSenderListener(new SenderWesternUnionSelectedListener() {
            @Override
            public void onSelected(SenderWesternValues sender) {
                amountWidget.setSenderValues(sender);
            }
        });
        receiverWidget.setSelectedReceiverListener(new ReceiverWesternUnionSelectedListener() {
            @Override
            public void onSelected(ReceiverWesternValues receiver) {
                amountWidget.setReceiverValues(receiver);
            }
        });
        additionalWidget.setSelectedListener(new AdditionalInfoWesternUnionSelectedListener() {
            @Override
            public void onSelected(AdditionalInfoWesternValues additional) {
                amountWidget.setAdditionalValues(additional);
            }
        });

        aq.id(R.id.btn_wuSendTerms).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(R.string.western_union_usl_btn, values.serviceTermsText);
            }
        });
        aq.id(R.id.btn_wuSendFraud).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showText(R.string.western_union_predupr_btn, values.fraudNoticeText);
            }
        });
        updateTextButtons();

        aq.id(R.id.btn_wuSendNext).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    public final void updateTextButtons() {
        if (TextUtils.isEmpty(values.serviceTermsText)) aq.id(R.id.btn_wuSendTerms).gone();
        else aq.id(R.id.btn_wuSendTerms).visible();
        if (TextUtils.isEmpty(values.fraudNoticeText)) aq.id(R.id.btn_wuSendFraud).gone();
        else aq.id(R.id.btn_wuSendFraud).visible();
    }

    public final void showText(int titleRes, String text) {
        if (TextUtils.isEmpty(text)) return;
        AlertActivityValues alert = new AlertActivityValues();
        alert.activityTitle = getString(R.string.western_union);
        alert.title = getString(titleRes);
        alert.content = text;
        alert.buttonText = getString(R.string.ok);
        AlertActivity.start(getActivity(), alert);
    }

    /**
     * A repeated operation or a template gives the receiver and the message; the sender and the
     * amount are chosen again, since the quote has to be fresh.
     */
    public final void fillFromDocument() {
        SenderWesternValues sender = senderWidget.getSenderWesternValues();
        if (TextUtils.isEmpty(sender.phoneNumber)) sender.phoneNumber = values.phoneNumber;
        if (document == null) {
            senderWidget.setData(sender);
            return;
        }
        if (TextUtils.isEmpty(sender.westernCardNumber)) sender.westernCardNumber = document.mywunumber;
        senderWidget.setData(sender);
        amountWidget.setSenderValues(sender);

        ReceiverWesternValues receiver = receiverWidget.getWesternReceiverValues();
        receiver.firstName = document.receiverFirstName;
        receiver.middleName = document.receiverMiddleName;
        receiver.lastName = document.receiverLastName;
        receiver.motherName = document.receiverMathernalname;
        receiverWidget.setData(receiver);
        amountWidget.setReceiverValues(receiver);

        AdditionalInfoWesternValues additional = additionalWidget.getAdditionalInfoWesternValues();
        additional.setMessage(document.message);
        additionalWidget.setData(additional);
    }

    @Override
    public String buildDocJson(Long patternId) {
        TextView error = getErrorView();
        if (!senderWidget.validateSender()) return null;
        if (!receiverWidget.validateReceiver()) return null;
        if (!additionalWidget.validateAdditionalInfo()) return null;
        if (!amountWidget.validateValues()) return null;
        AmountWesternUnionValues amount = amountWidget.getAmountValues();
        FeeResponse fee = amount.getResponse();
        if (fee == null || fee.doc == null) {
            error.setText(R.string.ukajite_summ);
            BaseFragmentUtils.scrollAndAnimate(amountWidget);
            return null;
        }

        SenderWesternValues sender = senderWidget.getSenderWesternValues();
        ReceiverWesternValues receiver = receiverWidget.getWesternReceiverValues();
        AdditionalInfoWesternValues additional = additionalWidget.getAdditionalInfoWesternValues();
        FeeResponse.FeeDocResponse q = fee.doc;

        WesternUnionDoc doc = new WesternUnionDoc();
        doc.destinationCountry = q.destinationCountry;
        doc.destinationCurrencyCode = q.destinationCurrencyCode;
        doc.originatingCurrencyCode = q.originatingCurrencyCode;
        doc.principal = q.principal != null ? q.principal : 0;
        doc.charges = q.charges != null ? q.charges : 0;
        doc.gross = q.gross != null ? q.gross : 0;
        doc.rate = q.rate != null ? q.rate : 0;
        doc.currentfx = q.currentfx != null ? q.currentfx : 0;
        doc.expectedActualPayout = q.expectedActualPayout != null ? q.expectedActualPayout : 0;
        doc.promotionDiscountAmount = q.promotionDiscountAmount != null ? q.promotionDiscountAmount : 0;
        doc.moneyTransferType = q.moneyTransferType;
        doc.cursAgree = Boolean.TRUE.equals(q.cursAgree);
        doc.payWithoutIdIndicatorBoolean = Boolean.TRUE.equals(q.payWithoutIdIndicatorBoolean);
        doc.senderPromoCode = q.senderPromoCode != null ? q.senderPromoCode : amount.getPromocode();
        doc.amountCurr = q.originatingCurrencyCode;

        doc.phAccountCode = sender.accsAccItem != null ? sender.accsAccItem.code : sender.accCode;
        doc.mywunumber = sender.westernCardNumber;
        doc.senderPhone = sender.phoneNumber;
        if (sender.birthCountry != null) {
            doc.senderBirthCountry = sender.birthCountry.countryCode;
            doc.senderBirthCountryRus = sender.birthCountry.countryName;
        }

        doc.receiverFirstName = receiver.firstName;
        doc.receiverMiddleName = receiver.middleName;
        doc.receiverLastName = receiver.lastName;
        doc.receiverMathernalname = receiver.motherName;
        if (receiver.destinationCountry != null) {
            doc.destinationCountryName = receiver.destinationCountry.countryName;
            doc.destinationCountryNameRus = receiver.destinationCountry.countryNameRus;
        }
        if (receiver.state != null) {
            doc.receiverState = receiver.state.stateCode;
            doc.receiverStateRus = receiver.state.stateName;
        }
        if (receiver.city != null) doc.receiverCity = receiver.city.cityName;
        if (amount.getCurrency() != null) {
            doc.destinationCurrencyName = amount.getCurrency().currencyName;
            doc.destinationCurrencyNameRus = amount.getCurrency().currencyNameRus;
        }
        doc.message = additional.getMessage();
        doc.serviceTermsText = values.serviceTermsText;
        doc.fraudNoticeText = values.fraudNoticeText;
        return gson.toJson(doc);
    }

    /** The sender, receiver, amount and message travel with the document so that the confirmation screen can show them. */
    @Override
    protected String getConfirmationSources() {
        WesternUnionSources sources = new WesternUnionSources();
        sources.senderWesternValues = senderWidget.getSenderWesternValues();
        sources.receiverWesternValues = receiverWidget.getWesternReceiverValues();
        sources.amountWesternUnionValues = amountWidget.getAmountValues();
        sources.additionalInfoWesternValues = additionalWidget.getAdditionalInfoWesternValues();
        return gson.toJson(sources);
    }

    @Override
    public Button getSubmitButton() {
        return aq == null ? null : aq.id(R.id.btn_wuSendNext).getButton();
    }

    @Override
    public TextView getErrorView() {
        return aq == null ? null : aq.id(R.id.textView_error).getTextView();
    }
}
