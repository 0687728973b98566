package ru.raltenor.ux.ib.pay.opers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRubResponse;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

/**
 * Ruble transfer to another client of the bank: debit account, recipient (typed in or picked from
 * the cash-only list), amount and purpose.
 */
@DataChecker.DataCheckerContainer
public class InsidePayRubDetailFragment extends PayDocFormFragment {

    public static final String TAG = InsidePayRubDetailFragment.class.getSimpleName();

    public static final String STATE_POLUCHATEL = "state_poluchatel";

    /**
     * Result code the recipient editors send with the recipient JSON.
     */
    public static final int RESULT_POLUCHATEL = 2;

    public interface Delegate extends PayDocFormFragment.Delegate {
    }

    @DataChecker.DataCheckerField
    public AccountChooseWidget accountWidget;
    @DataChecker.DataCheckerField
    public EditText amountEdit;
    @DataChecker.DataCheckerField
    public EditText purposeEdit;

    public AQuery aq;
    public IbInsidePayRub document;
    public InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel poluchatel =
            new InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel();

    public static InsidePayRubDetailFragment newInstance(IbDocPattern pattern, IbInsidePayRub document) {
        InsidePayRubDetailFragment fragment = new InsidePayRubDetailFragment();
        fragment.setArguments(buildArgs(pattern, document));
        return fragment;
    }

    @Override
    public DocType getDocType() {
        return DocType.IB_INSIDE_PAY_RUB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        document = readDocument(IbInsidePayRub.class);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_POLUCHATEL)) {
            poluchatel = gson.fromJson(savedInstanceState.getString(STATE_POLUCHATEL),
                    InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel.class);
        } else if (document != null) {
            poluchatel.name = document.RCliName;
            poluchatel.inn = document.RCliInn;
            poluchatel.account = document.accCred;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_POLUCHATEL, gson.toJson(poluchatel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insidepayrubdetail, container, false);
        aq = BaseFragmentUtils.aq(view);

        accountWidget = (AccountChooseWidget) view.findViewById(R.id.account_insidePayRub);
        accountWidget.setCurr(getString(R.string.rur));
        amountEdit = aq.id(R.id.et_insidePayRubAmount).getEditText();
        purposeEdit = aq.id(R.id.et_insidePayRubPurpose).getEditText();

        if (document != null && savedInstanceState == null) {
            if (document.accDeb != null) accountWidget.setAccount(document.accDeb);
            if (document.amountDeb != null) amountEdit.setText(cleanNumberDouble(document.amountDeb));
            purposeEdit.setText(document.docDesc);
        }
        if (pattern != null) {
            aq.id(R.id.tv_insidePayRubPattern).visible().text(pattern.label);
        }
        showPoluchatel();

        aq.id(R.id.btn_insidePayRubPoluchatel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTablet()) {
                    InsidePayRubEditPoluchatelDialogFragment.showDialog((BaseFragmentActivity) getActivity(), poluchatel,
                            new PoluchatelReceiver());
                } else {
                    InsidePayRubEditPoluchatelActivity.start(getActivity(), poluchatel, new PoluchatelReceiver());
                }
            }
        });
        aq.id(R.id.btn_insidePayRubCashOnly).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTablet()) {
                    CashOnlyPoluchatelDialogFragment.showDialog((BaseFragmentActivity) getActivity(), poluchatel,
                            new PoluchatelReceiver());
                } else {
                    CashOnlyPoluchatelActivity.start(getActivity(), poluchatel, new PoluchatelReceiver());
                }
            }
        });
        aq.id(R.id.btn_insidePayRubNext).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    /**
     * Takes the recipient sent back by either editor.
     */
    public class PoluchatelReceiver extends ResultReceiver {
        public PoluchatelReceiver() {
            super(new Handler());
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode != RESULT_POLUCHATEL || resultData == null) return;
            String json = resultData.getString(InsidePayRubEditPoluchatelFragment.EXTRA_POLUCHATEL);
            if (TextUtils.isEmpty(json)) return;
            poluchatel = gson.fromJson(json, InsidePayRubEditPoluchatelFragment.InsidePayRubPoluchatel.class);
            showPoluchatel();
        }
    }

    public final void showPoluchatel() {
        if (aq == null || getView() == null && aq.getView() == null) return;
        boolean empty = poluchatel == null || TextUtils.isEmpty(poluchatel.name) && TextUtils.isEmpty(poluchatel.account);
        aq.id(R.id.tv_insidePayRubPoluchatelName).text(empty ? getString(R.string.poluchatel) : poluchatel.name);
        aq.id(R.id.tv_insidePayRubPoluchatelAccount).text(empty ? null : poluchatel.account);
        aq.id(R.id.tv_insidePayRubPoluchatelInn).text(empty || TextUtils.isEmpty(poluchatel.inn) ? null : poluchatel.inn);
    }

    @Override
    public String buildDocJson(Long patternId) {
        TextView error = getErrorView();
        if (accountWidget.getAcc() == null) {
            BaseFragmentUtils.scrollAndAnimate(accountWidget);
            return null;
        }
        if (poluchatel == null || TextUtils.isEmpty(poluchatel.name) || TextUtils.isEmpty(poluchatel.account)) {
            error.setText(R.string.pay_ukajite_poluchatelya);
            BaseFragmentUtils.scrollAndAnimate(aq.id(R.id.ll_insidePayRubPoluchatel).getView());
            return null;
        }
        Double amount = ParserUtils.parseDoubleOrNull(amountEdit.getText().toString());
        if (amount == null || amount <= 0) {
            error.setText(R.string.ukajite_summ);
            BaseFragmentUtils.scrollAndAnimate(amountEdit);
            return null;
        }
        String purpose = purposeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(purpose)) {
            error.setText(R.string.pay_ukajite_naznachenie);
            BaseFragmentUtils.scrollAndAnimate(purposeEdit);
            return null;
        }

        IbInsidePayRubResponse doc = new IbInsidePayRubResponse();
        doc.patternId = patternId;
        doc.accDeb = accountWidget.getAcc().code;
        doc.amountDeb = amount;
        doc.RCliName = poluchatel.name;
        doc.RCliInn = poluchatel.inn;
        doc.accCred = poluchatel.account;
        doc.docDesc = purpose;
        return gson.toJson(doc);
    }

    @Override
    public Button getSubmitButton() {
        return aq == null ? null : aq.id(R.id.btn_insidePayRubNext).getButton();
    }

    @Override
    public TextView getErrorView() {
        return aq == null ? null : aq.id(R.id.textView_error).getTextView();
    }
}
