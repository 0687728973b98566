package ru.raltenor.ux.ib.pay.opers.card2card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.pay.doc.Card2CardResponse;
import ru.raltenor.io.resp.pay.doc.Card2CardSources;
import ru.raltenor.io.resp.pay.doc.IbCard2Card;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.opers.PayDocFormFragment;

/**
 * Card-to-card transfer: where the money comes from and where it goes (own card or account, a
 * card of this bank or of another bank, picked in the SelectSourceWidget screens) and the amount.
 * Both choices go to the confirmation screen with the document, which shows them again.
 */
@DataChecker.DataCheckerContainer
public class CardToCardFragment extends PayDocFormFragment {

    public static final String TAG = CardToCardFragment.class.getSimpleName();

    public static final String RUR = "RUR";

    @DataChecker.DataCheckerField
    public SelectSourceWidget debitWidget;
    @DataChecker.DataCheckerField
    public SelectSourceWidget creditWidget;
    @DataChecker.DataCheckerField
    public EditText amountEdit;

    public AQuery aq;
    public IbCard2Card document;

    public static CardToCardFragment newInstance() {
        return newInstance(null, null);
    }

    public static CardToCardFragment newInstance(IbCard2Card card, IbDocPattern pattern) {
        CardToCardFragment fragment = new CardToCardFragment();
        fragment.setArguments(buildArgs(pattern, card));
        return fragment;
    }

    @Override
    public DocType getDocType() {
        return DocType.IB_CARD2CARD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        document = readDocument(IbCard2Card.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cardtocard, container, false);
        aq = BaseFragmentUtils.aq(view);
        debitWidget = (SelectSourceWidget) view.findViewById(R.id.selectSourceWidget_c2cDebit);
        creditWidget = (SelectSourceWidget) view.findViewById(R.id.selectSourceWidget_c2cCredit);
        amountEdit = aq.id(R.id.et_c2cAmount).getEditText();

        if (pattern != null) {
            aq.id(R.id.tv_c2cPattern).visible().text(pattern.label);
        }
        if (document != null && savedInstanceState == null) {
            debitWidget.setNewOperation(false);
            creditWidget.setNewOperation(false);
            debitWidget.setSelectSourceValue(toSourceValue(document.debCardId, document.cardDeb, document.debAccCode,
                    document.debAccCurr, document.cardDebValidThruMonth, document.cardDebValidThruYear));
            creditWidget.setSelectSourceValue(toSourceValue(document.credCardId, document.cardCred, document.credAccCode,
                    document.credAccCurr, null, null));
            if (document.amount != null) amountEdit.setText(cleanNumberDouble(document.amount));
        }

        aq.id(R.id.btn_c2cNext).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    /**
     * Rebuilds a side of a saved transfer: an own card by id, an own account by code, or a card
     * number of another card.
     */
    public static SelectSourceValue toSourceValue(Long cardId, String cardNumber, String accCode, String accCurr,
                                                  String month, String year) {
        SelectSourceValue value = new SelectSourceValue();
        if (cardId != null) {
            AccsCardItem card = new AccsCardItem();
            card.id = cardId;
            card.number = cardNumber;
            card.accountCode = accCode;
            value.ourRaltenorCard = card;
            value.selectSourceType = SelectSourceValue.SelectSourceType.OUR_RALTENOR_CARD;
        } else if (!TextUtils.isEmpty(cardNumber)) {
            EnterCardNumberValue number = new EnterCardNumberValue();
            number.cardNumber = cardNumber;
            number.expireMonth = month == null ? "" : month;
            number.expireYear = year == null ? "" : year;
            value.otherBankCard = number;
            value.selectSourceType = SelectSourceValue.SelectSourceType.OTHER_BANK_CARD;
        } else if (!TextUtils.isEmpty(accCode)) {
            AccsAccItem acc = new AccsAccItem();
            acc.code = accCode;
            acc.currency = accCurr;
            value.ourRaltenorAccount = acc;
            value.selectSourceType = SelectSourceValue.SelectSourceType.OUR_RALTENOR_ACCOUNT;
        }
        return value;
    }

    public static EnterCardNumberValue otherCard(SelectSourceValue value) {
        return value.selectSourceType == SelectSourceValue.SelectSourceType.OTHER_RALTENOR_CARD
                ? value.otherRaltenorCard : value.otherBankCard;
    }

    @Override
    public String buildDocJson(Long patternId) {
        TextView error = getErrorView();
        SelectSourceValue debit = debitWidget.getSelectSourceValue();
        SelectSourceValue credit = creditWidget.getSelectSourceValue();
        if (debit == null || debit.selectSourceType == SelectSourceValue.SelectSourceType.NOTHING) {
            error.setText(R.string.ukajite_sender_account);
            BaseFragmentUtils.scrollAndAnimate(debitWidget);
            return null;
        }
        if (credit == null || credit.selectSourceType == SelectSourceValue.SelectSourceType.NOTHING) {
            error.setText(R.string.ukajite_receiver_account);
            BaseFragmentUtils.scrollAndAnimate(creditWidget);
            return null;
        }
        Double amount = ParserUtils.parseDoubleOrNull(amountEdit.getText().toString());
        if (amount == null || amount <= 0) {
            error.setText(R.string.ukajite_summ);
            BaseFragmentUtils.scrollAndAnimate(amountEdit);
            return null;
        }

        Card2CardResponse doc = new Card2CardResponse();
        doc.patternId = patternId;
        doc.amount = amount;
        doc.amountCurr = RUR;
        switch (debit.selectSourceType) {
            case OUR_RALTENOR_CARD:
                doc.debCardId = debit.ourRaltenorCard.id;
                doc.cardDeb = debit.ourRaltenorCard.number;
                doc.debAccCode = debit.ourRaltenorCard.accountCode;
                break;
            case OUR_RALTENOR_ACCOUNT:
                doc.debAccCode = debit.ourRaltenorAccount.code;
                doc.debAccCurr = debit.ourRaltenorAccount.currency;
                break;
            default:
                EnterCardNumberValue card = otherCard(debit);
                doc.cardDeb = card.cardNumber;
                doc.cardDebValidThruMonth = card.expireMonth;
                doc.cardDebValidThruYear = card.expireYear;
                break;
        }
        switch (credit.selectSourceType) {
            case OUR_RALTENOR_CARD:
                doc.credCardId = credit.ourRaltenorCard.id;
                doc.cardCred = credit.ourRaltenorCard.number;
                doc.credAccCode = credit.ourRaltenorCard.accountCode;
                break;
            case OUR_RALTENOR_ACCOUNT:
                doc.credAccCode = credit.ourRaltenorAccount.code;
                doc.credAccCurr = credit.ourRaltenorAccount.currency;
                break;
            default:
                doc.cardCred = otherCard(credit).cardNumber;
                break;
        }
        return gson.toJson(doc);
    }

    /** The two chosen sides travel with the document so that the confirmation screen can show them. */
    @Override
    protected String getConfirmationSources() {
        Card2CardSources sources = new Card2CardSources();
        sources.sourceValueDebit = debitWidget.getSelectSourceValue();
        sources.sourceValueCredit = creditWidget.getSelectSourceValue();
        return gson.toJson(sources);
    }

    @Override
    public Button getSubmitButton() {
        return aq == null ? null : aq.id(R.id.btn_c2cNext).getButton();
    }

    @Override
    public TextView getErrorView() {
        return aq == null ? null : aq.id(R.id.textView_error).getTextView();
    }
}
