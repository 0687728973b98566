package ru.raltenor.ux.ib.pay.opers;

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
import ru.raltenor.io.resp.pay.doc.IbOurAccTransferResponse;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

/**
 * Transfer between the client's own accounts: debit account, credit account and amount (in the
 * debit account's currency), optionally prefilled by the caller.
 */
@DataChecker.DataCheckerContainer
public class OurAccTransferFragment extends PayDocFormFragment {

    public static final String TAG = OurAccTransferFragment.class.getSimpleName();

    public static final String EXTRA_ACCOUNT_DEBIT = "extra_account_debit";
    public static final String EXTRA_ACCOUNT_CREDIT = "extra_account_credit";
    public static final String EXTRA_AMOUNT = "extra_amount";

    @DataChecker.DataCheckerField
    public AccountChooseWidget debitWidget;
    @DataChecker.DataCheckerField
    public AccountChooseWidget creditWidget;
    @DataChecker.DataCheckerField
    public EditText amountEdit;

    public AQuery aq;
    public String debitAccount;
    public String creditAccount;
    public Double amount;

    public static OurAccTransferFragment newInstance(String debitAccount, String creditAccount, Double amount) {
        OurAccTransferFragment fragment = new OurAccTransferFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(debitAccount)) args.putString(EXTRA_ACCOUNT_DEBIT, debitAccount);
        if (!TextUtils.isEmpty(creditAccount)) args.putString(EXTRA_ACCOUNT_CREDIT, creditAccount);
        if (amount != null) args.putDouble(EXTRA_AMOUNT, amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public DocType getDocType() {
        return DocType.IB_OUR_ACC_TRANSFER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        debitAccount = args.getString(EXTRA_ACCOUNT_DEBIT);
        creditAccount = args.getString(EXTRA_ACCOUNT_CREDIT);
        if (args.containsKey(EXTRA_AMOUNT)) amount = args.getDouble(EXTRA_AMOUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ouracctransfer, container, false);
        aq = BaseFragmentUtils.aq(view);

        debitWidget = (AccountChooseWidget) view.findViewById(R.id.account_ourAccDebit);
        creditWidget = (AccountChooseWidget) view.findViewById(R.id.account_ourAccCredit);
        amountEdit = aq.id(R.id.et_ourAccAmount).getEditText();

        if (savedInstanceState == null) {
            if (debitAccount != null) debitWidget.setAccount(debitAccount);
            if (creditAccount != null) creditWidget.setAccount(creditAccount);
            if (amount != null) amountEdit.setText(cleanNumberDouble(amount));
        }

        aq.id(R.id.btn_ourAccNext).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    @Override
    public String buildDocJson(Long patternId) {
        TextView error = getErrorView();
        AccsAccItem debit = debitWidget.getAcc();
        AccsAccItem credit = creditWidget.getAcc();
        if (debit == null) {
            error.setText(R.string.ukajite_sender_account);
            BaseFragmentUtils.scrollAndAnimate(debitWidget);
            return null;
        }
        if (credit == null || TextUtils.equals(debit.code, credit.code)) {
            error.setText(R.string.ukajite_receiver_account);
            BaseFragmentUtils.scrollAndAnimate(creditWidget);
            return null;
        }
        Double value = ParserUtils.parseDoubleOrNull(amountEdit.getText().toString());
        if (value == null || value <= 0) {
            error.setText(R.string.ukajite_summ);
            BaseFragmentUtils.scrollAndAnimate(amountEdit);
            return null;
        }
        Double otb = ParserUtils.parseDoubleOrNull(debit.otb);
        if (otb != null && otb < value) {
            error.setText(R.string.nedostatochno_sobstvennih_sredstv);
            BaseFragmentUtils.scrollAndAnimate(amountEdit);
            return null;
        }

        IbOurAccTransferResponse doc = new IbOurAccTransferResponse();
        doc.accDeb = debit.code;
        doc.accCred = credit.code;
        doc.amount = value;
        doc.curr = debit.currency;
        return gson.toJson(doc);
    }

    @Override
    public Button getSubmitButton() {
        return aq == null ? null : aq.id(R.id.btn_ourAccNext).getButton();
    }

    @Override
    public TextView getErrorView() {
        return aq == null ? null : aq.id(R.id.textView_error).getTextView();
    }
}
