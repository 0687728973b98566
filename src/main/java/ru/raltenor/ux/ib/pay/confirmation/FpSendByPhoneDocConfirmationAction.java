/*
 * Renders the confirmation for a transfer sent by phone number and routes the user after a
 * successful send. completeForm parses docJson into FpSendByPhoneDoc. It then appends a phone card
 * and labelled rows for recipient, bank, message, amount, commission, an optional loan commission,
 * total and remaining balance. getAccountNumber reads the account from the same document JSON.
 * onSuccessListener parses paramsJson into operation-details parameters. Tablets get a listener
 * that swaps this pane for the details, while phones navigate at once.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.core.util.CurrencyUtils;
import ru.raltenor.io.resp.FpSendByPhoneDoc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.FpOperDetailsActivity;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

public class FpSendByPhoneDocConfirmationAction extends BaseConfirmationAction {

    public FpSendByPhoneDocConfirmationAction(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }

    /**
     * Inflates one list_namevalue row, fills label and value, and appends it to the layout. When
     * the delimiter is hidden it is set to GONE, so it takes no space. Every call in this class
     * passes true.
     */
    public final void addNameValueRow(LinearLayout layout, LayoutInflater inflater, String name, String value, boolean delimeterVisible) {
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.list_namevalue, null);
        TextView text1 = (TextView) itemLayout.findViewById(R.id.text1);
        text1.setText(name);
        TextView text2 = (TextView) itemLayout.findViewById(R.id.text2);
        text2.setText(value);
        itemLayout.findViewById(R.id.delimeter1).setVisibility(delimeterVisible?View.VISIBLE:View.GONE);
        layout.addView(itemLayout);
    }

    /**
     * A null or empty amount yields an empty string, so its row shows blank. Otherwise the text is
     * parsed as a double and formatted with the curr_rur name. For example, "1500" becomes
     * getCurrShortName(context, 1500.0, curr_rur). Text that is not numeric makes parseDouble
     * throw NumberFormatException.
     */
    public final String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount))
            return "";
        return CurrencyUtils.getCurrShortName(getFragment().getContext(), Double.parseDouble(amount), getFragment().getString(R.string.curr_rur));
    }

    @Override
    public void completeForm(String docJson, DocPrepareResponse resp, String paramsJson) {
        // Разобрать json
        FpSendByPhoneDoc doc = getGson().fromJson(docJson, FpSendByPhoneDoc.class);

        // The container is not cleared, so the rows go after any views it already holds.
        LinearLayout linearLayout1 = (LinearLayout) aq.find(R.id.linear1).getView();
        linearLayout1.setVisibility(View.VISIBLE);

        // Установить поля в View
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        @SuppressWarnings("deprecation")
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.item_phone_choose, null);

        PhoneEditText phone =  itemLayout.findViewById(R.id.phone);
        // The phone loses its first three characters. Its card is added before every name/value
        // row, so it sits on top.
        phone.setText(doc.phone.substring(3));
        linearLayout1.addView(itemLayout);

        addNameValueRow(linearLayout1, inflater, getString(R.string.poluchatel_plateja), doc.fpIniciali, true);
        addNameValueRow(linearLayout1, inflater, getString(R.string.bank_poluchatelya), doc.bankName, true);
        addNameValueRow(linearLayout1, inflater, getString(R.string.fp_message_to_poluchatel), doc.message, true);
        addNameValueRow(linearLayout1, inflater, getString(R.string.summa_plateja), formatAmount(doc.amount), true);
        // Numeric fields go through String.valueOf so they can share formatAmount with the string
        // amounts.
        addNameValueRow(linearLayout1, inflater, getString(R.string.fpCommissionPerevod), formatAmount(String.valueOf(doc.commissionAmount)), true);
        // The loan-commission row appears only for a value strictly above zero. A loanComm of 0
        // adds no row, while 12.5 adds one formatted as 12.5.
        if (Double.parseDouble(String.valueOf(doc.loanComm)) > 0){
            addNameValueRow(linearLayout1, inflater, getString(R.string.loanCommission), formatAmount(String.valueOf(doc.loanComm)), true);
        }
        addNameValueRow(linearLayout1, inflater, getString(R.string.itogo_k_spisaniu), formatAmount(doc.itogo), true);
        addNameValueRow(linearLayout1, inflater, getString(R.string.fpOstatokPosleSpisania), formatAmount(doc.ostatok), true);
    }

    @Override
    public String getAccountNumber(String docJson) {
        FpSendByPhoneDoc doc = getGson().fromJson(docJson, FpSendByPhoneDoc.class);
        // The document is parsed again on each call, and its code field serves as the account
        // number.
        return doc.code;
    }

    @Override
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse response, String paramsJson) {
        // Parsed once before the branch, so both the tablet and the phone paths use the same
        // parameters.
        final OperDetailsFragment.Params params = getGson().fromJson(paramsJson, OperDetailsFragment.Params.class);
        // Tablets show the success dialog and swap this pane for operation details in place when
        // its button is pressed; phones show no dialog here (FpConfirmationActivity), so they open
        // a separate details activity at once and finish this one.
        if (isTablet()) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The details fragment is built only when the button is pressed, with null as
                    // its second argument.
                    OperDetailsFragment fr = OperDetailsFragment.newInstance(params, null);
                    removeHimself();
                    replaceHimself(fr, R.string.informacia_o_operacii);
                }
            };
        }
        // This runs while the listener is being built, before any button press. The details
        // activity is started, this activity finishes, and the base listener is returned.
        FpOperDetailsActivity.start(getActivity(), params, null);
        getActivity().finish();
        return super.onSuccessListener(response, paramsJson);
    }

    @Override
    public Integer onSuccessMessageId() {
        return R.string.document_uspeshno_otpravlen;
    }



}
