package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.io.resp.BicBank;
import ru.raltenor.io.resp.IncomeCode;
import ru.raltenor.io.resp.IncomeCodesResponse;
import ru.raltenor.io.resp.TaxBasisItem;
import ru.raltenor.io.resp.TaxKbkItem;
import ru.raltenor.io.resp.TaxPeriodsItem;
import ru.raltenor.io.resp.TaxTypesItem;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.IbPayRubResponse;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ux.base.BaseFragmentUtils;

/**
 * Ruble payment to another bank: document number, payer, recipient with its bank, amount with
 * purpose and income code, and the budget-payment status block. Each part is one of the editor
 * widgets; this form fills them from a document (pattern, history, scanned code) and builds the
 * IB_PAY_RUB request from their values.
 */
@DataChecker.DataCheckerContainer
public class OutsidePayRubDetailFragment extends PayDocFormFragment {

    public static final String TAG = OutsidePayRubDetailFragment.class.getSimpleName();

    public static final int TAG_INCOME_CODES = 21;

    public interface Delegate extends PayDocFormFragment.Delegate {
    }

    @DataChecker.DataCheckerField
    public EditNumberWidget numberWidget;
    @DataChecker.DataCheckerField
    public EditPlatelshikWidget platelshikWidget;
    @DataChecker.DataCheckerField
    public EditPoluchatelWidget poluchatelWidget;
    @DataChecker.DataCheckerField
    public EditSumAndTargetWidget sumWidget;
    @DataChecker.DataCheckerField
    public OutsidePayRubStatusWidget statusWidget;

    public AQuery aq;
    public IbPayRub document;

    public static OutsidePayRubDetailFragment newInstance(IbDocPattern pattern, IbPayRub document) {
        OutsidePayRubDetailFragment fragment = new OutsidePayRubDetailFragment();
        fragment.setArguments(buildArgs(pattern, document));
        return fragment;
    }

    @Override
    public DocType getDocType() {
        return DocType.IB_PAY_RUB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        document = readDocument(IbPayRub.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outsidepayrubdetail, container, false);
        aq = BaseFragmentUtils.aq(view);

        numberWidget = (EditNumberWidget) view.findViewById(R.id.editNumberWidget_outsidePayRub);
        platelshikWidget = (EditPlatelshikWidget) view.findViewById(R.id.editPlatelshikWidget_outsidePayRub);
        poluchatelWidget = (EditPoluchatelWidget) view.findViewById(R.id.editPoluchatelWidget_outsidePayRub);
        sumWidget = (EditSumAndTargetWidget) view.findViewById(R.id.editSumAndTargetWidget_outsidePayRub);
        statusWidget = (OutsidePayRubStatusWidget) view.findViewById(R.id.statusWidget_outsidePayRub);

        if (pattern != null) {
            aq.id(R.id.tv_outsidePayRubPattern).visible().text(pattern.label);
        }
        if (savedInstanceState == null) {
            fillFromDocument();
            fillFromClientInfo();
        }

        aq.id(R.id.btn_outsidePayRubNext).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        RemoteRequest.startGetIncomeCodes(getActivity(), incomeCodesBox, TAG_INCOME_CODES);
        return view;
    }

    /**
     * Spreads the document's fields over the editor widgets.
     */
    public final void fillFromDocument() {
        if (document == null) return;

        EditNumberValues number = new EditNumberValues();
        number.number = document.docNum == null ? null : String.valueOf(document.docNum);
        numberWidget.setEditNumberValues(number);

        EditPlatelshikValues platelshik = new EditPlatelshikValues();
        platelshik.account = document.accDeb;
        platelshik.inn = document.SCliInn;
        platelshikWidget.setEditPlatelshikValues(platelshik);

        EditPoluchatelValues poluchatel = new EditPoluchatelValues();
        poluchatel.name = document.RCliName;
        poluchatel.inn = document.RCliInn;
        poluchatel.kpp = document.RCliKpp;
        poluchatel.account = document.accCred;
        poluchatel.corAcc = document.RPayCorrAcc;
        if (!TextUtils.isEmpty(document.RBankBic) || !TextUtils.isEmpty(document.RBankName)) {
            BicBank bank = new BicBank();
            bank.bic = document.RBankBic;
            bank.name = document.RBankName;
            bank.payBankName = document.RBankName;
            bank.payCorrAcc = document.RPayCorrAcc;
            poluchatel.bikBank = bank;
        }
        poluchatelWidget.setEditPoluchatelValues(poluchatel);

        EditSumAndTargetValues sum = new EditSumAndTargetValues();
        sum.amount = document.amountDeb;
        sum.purpose = document.docDesc;
        if (!TextUtils.isEmpty(document.incomeCode)) {
            sum.incomeCode = new IncomeCode(document.incomeCode, document.incomeCodeDescription);
        }
        sumWidget.setEditSumAndTargetValues(sum);

        EditStatusPayRubValues status = new EditStatusPayRubValues();
        status.payStatus = document.ndStatus;
        status.kbk = new TaxKbkItem();
        status.kbk.code = document.ndKbk;
        status.kbk.description = document.ndKbk;
        status.oktmo = document.ndOkato;
        status.basis = new TaxBasisItem();
        status.basis.code = document.ndBasis;
        status.basis.description = document.ndBasis;
        status.period = new TaxPeriodsItem();
        status.period.code = document.ndPeriod;
        status.period.description = document.ndPeriod;
        status.number = document.ndNum;
        status.docDate = document.ndDate;
        status.type = new TaxTypesItem();
        status.type.code = document.ndPaytype;
        status.type.description = document.ndPaytype;
        status.uip = document.uip;
        if (document.docQueue != null) status.queue = document.docQueue;
        statusWidget.setStatusPayRubValues(status);
    }

    /**
     * The payer's name and INN and the next document number come from the client's data when the
     * document did not bring them.
     */
    public final void fillFromClientInfo() {
        RaltenorContract.Ticket.getClientInfo(getActivity(), new RaltenorContract.Ticket.Callback<ClientInfo>() {
            @Override
            public void callbackInBackground(Context context, final ClientInfo info) {
                if (info == null || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) return;
                        EditPlatelshikValues platelshik = platelshikWidget.getEditPlatelshikValues();
                        if (TextUtils.isEmpty(platelshik.name)) {
                            platelshik.name = !TextUtils.isEmpty(info.payName) ? info.payName : info.fullName;
                        }
                        if (TextUtils.isEmpty(platelshik.inn)) platelshik.inn = info.inn;
                        platelshikWidget.setEditPlatelshikValues(platelshik);

                        EditNumberValues number = numberWidget.getEditNumberValues();
                        if (TextUtils.isEmpty(number.number) && info.nextDocNumber != null) {
                            number.number = String.valueOf(info.nextDocNumber);
                            numberWidget.setEditNumberValues(number);
                        }
                    }
                });
            }
        });
    }

    @Override
    public String buildDocJson(Long patternId) {
        EditNumberValues number = numberWidget.getEditNumberValues();
        EditPlatelshikValues platelshik = platelshikWidget.getEditPlatelshikValues();
        EditPoluchatelValues poluchatel = poluchatelWidget.getEditPoluchatelValues();
        EditSumAndTargetValues sum = sumWidget.getEditSumAndTargetValues();
        EditStatusPayRubValues status = statusWidget.getStatusPayRubValues();

        if (!numberWidget.validateValues()) return null;
        if (!platelshikWidget.validateValues()) return null;
        if (!poluchatelWidget.validateValues()) return null;
        if (!sumWidget.validateValues()) return null;
        if (!statusWidget.validateValues()) return null;

        IbPayRubResponse doc = new IbPayRubResponse();
        doc.patternId = patternId;
        doc.docNum = Long.parseLong(number.number);
        doc.accDeb = platelshik.account;
        doc.SCliInn = platelshik.inn;

        doc.RCliName = poluchatel.name;
        doc.RCliInn = poluchatel.inn;
        doc.RCliKpp = poluchatel.kpp;
        doc.accCred = poluchatel.account;
        doc.RPayCorrAcc = poluchatel.corAcc;
        if (poluchatel.bikBank != null) {
            doc.RBankBic = poluchatel.bikBank.bic;
            doc.RBankName = !TextUtils.isEmpty(poluchatel.bikBank.payBankName)
                    ? poluchatel.bikBank.payBankName : poluchatel.bikBank.name;
            if (TextUtils.isEmpty(doc.RPayCorrAcc)) doc.RPayCorrAcc = poluchatel.bikBank.payCorrAcc;
        }

        doc.amountDeb = sum.amount;
        doc.docDesc = sum.purpose;
        if (sum.incomeCode != null) {
            doc.incomeCode = sum.incomeCode.code;
            doc.incomeCodeDescription = sum.incomeCode.description;
        }

        doc.docQueue = status.queue;
        if (!TextUtils.isEmpty(status.payStatus)) {
            doc.ndStatus = status.payStatus;
            doc.ndKbk = status.kbk != null ? status.kbk.code : null;
            doc.ndOkato = status.oktmo;
            doc.ndBasis = status.basis != null ? status.basis.code : null;
            doc.ndPeriod = status.period != null ? status.period.code : null;
            doc.ndNum = status.number;
            doc.ndDate = status.docDate;
            doc.ndPaytype = status.type != null ? status.type.code : null;
            doc.uip = status.uip;
        }
        return gson.toJson(doc);
    }

    /**
     * The income codes only fill the code list of the amount editor, so a failed request is not
     * reported to the user.
     */
    public final MessageBox incomeCodesBox = new MessageBox(new Handler()) {
        @Override
        public void onReceiveMessage(int tag, int status, Bundle data) {
            if (status != MessageBox.STATUS_FINISHED || data == null || sumWidget == null) return;
            Object result = data.getSerializable("extra_results");
            if (result instanceof IncomeCodesResponse && ((IncomeCodesResponse) result).incomeCodes != null) {
                sumWidget.setIncomeCodes(((IncomeCodesResponse) result).incomeCodes);
            }
        }
    };

    @Override
    public Button getSubmitButton() {
        return aq == null ? null : aq.id(R.id.btn_outsidePayRubNext).getButton();
    }

    @Override
    public TextView getErrorView() {
        return aq == null ? null : aq.id(R.id.textView_error).getTextView();
    }
}
