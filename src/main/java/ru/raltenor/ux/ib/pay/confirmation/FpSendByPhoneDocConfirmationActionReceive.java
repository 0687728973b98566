/*
 * Renders a read-only view of a transfer received by phone number. docJson is parsed into
 * FpSendByPhoneDoc and linear1 is cleared. Rows are appended for the credit account, the amount
 * and the sender name, then a phone card relabelled for the sender, then the sender bank and
 * message. No success handling is overridden, so the base class behaviour applies after sending.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.core.util.CurrencyUtils;
import ru.raltenor.io.resp.FpSendByPhoneDoc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.ux.base.BaseFragment;

public class FpSendByPhoneDocConfirmationActionReceive extends BaseConfirmationAction {

    public FpSendByPhoneDocConfirmationActionReceive(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }

    /**
     * Inflates one list_namevalue row with a label and value and appends it. A false flag sets the
     * delimiter to GONE, though every call here passes true.
     */
    public final void addNameValueRow(LinearLayout layout, LayoutInflater inflater, String name, String value, boolean delimeterVisible) {
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.list_namevalue, null);
        TextView text1 = (TextView) itemLayout.findViewById(R.id.text1);
        text1.setText(name);
        TextView text2 = (TextView) itemLayout.findViewById(R.id.text2);
        text2.setText(value);
        itemLayout.findViewById(R.id.delimeter1).setVisibility(delimeterVisible? View.VISIBLE:View.GONE);
        layout.addView(itemLayout);
    }

    /**
     * There is no empty check: the amount text is passed straight to Double.parseDouble. Null
     * throws NullPointerException and empty text throws NumberFormatException. "250" formats as
     * 250.0 with the curr_rur name.
     */
    public final String formatAmount(String amount) {
        return CurrencyUtils.getCurrShortName(getFragment().getContext(), Double.parseDouble(amount), fragment.getString(R.string.curr_rur));
    }

    @Override
    public void completeForm(String docJson, DocPrepareResponse resp, String paramsJson) {
        // Разобрать json
        FpSendByPhoneDoc doc = getGson().fromJson(docJson, FpSendByPhoneDoc.class);

        LinearLayout linearLayout1 = (LinearLayout) aq.find(R.id.linear1).getView();
        // Clearing first means a repeated completeForm call replaces the rows instead of stacking
        // a second set.
        linearLayout1.removeAllViews();
        linearLayout1.setVisibility(View.VISIBLE);


        // Установить поля в View
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        @SuppressWarnings("deprecation")
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.item_phone_choose, null);
         TextView tv_prop_name = (TextView) itemLayout.findViewById(R.id.tv_prop_name);
         // The shared phone card is relabelled so it names the sender's phone.
         tv_prop_name.setText(R.string.fp_telephone_otpravitel);
        PhoneEditText phone =  itemLayout.findViewById(R.id.phone);
        // The sender phone loses its first three characters; a missing or shorter one shows empty.
        phone.setText(doc.fpPhoneOtpravitel != null && doc.fpPhoneOtpravitel.length() >= 3 ? doc.fpPhoneOtpravitel.substring(3) : "");


        // The credit account row shows the document's code field unformatted.
        addNameValueRow(linearLayout1, inflater, getString(R.string.schet_zachisleniya), doc.code, true);
        addNameValueRow(linearLayout1, inflater, getString(R.string.summa_perevoda), formatAmount(doc.amount), true);  // этот вызов формирует поля разметки внутри layout
        addNameValueRow(linearLayout1, inflater, getString(R.string.otpravitel), doc.fpotpravitel, true);

        // The card is added only after the first three rows, which places it between the sender
        // name and the sender bank.
        linearLayout1.addView(itemLayout);

        addNameValueRow(linearLayout1, inflater, getString(R.string.fp_bank_otpravitel), doc.bankName, true);
        // The message row uses the same label as the outgoing-transfer screen, and it closes the
        // list.
        addNameValueRow(linearLayout1, inflater, getString(R.string.fp_message_to_poluchatel), doc.message, true);


    }

}
