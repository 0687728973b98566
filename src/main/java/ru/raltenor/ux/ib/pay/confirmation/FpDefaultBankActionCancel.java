/*
 * Shows the confirmation card for a cancel operation that carries only a phone number. The
 * parameters are parsed from paramsJson into IbReqDisableBank. A fp_action_cancel card is inflated
 * with the phone and appended to linear1, which is then made visible. The success dialog's button
 * finishes the activity with a result and shows a generic sent message.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbReqDisableBank;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.ux.base.BaseFragment;

public class FpDefaultBankActionCancel extends DefaultConfirmationAction {

    public FpDefaultBankActionCancel(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}

	@Override
	public void completeForm(String docJson, DocPrepareResponse resp, String paramsJson) {
		if(paramsJson!=null){
            // A new Gson is built here instead of calling getGson(). JSON that parses to null,
            // such as the literal null, skips the card.
            IbReqDisableBank params = new Gson().fromJson(paramsJson, IbReqDisableBank.class);
			if(params!=null) {

				// Карточка отмены с номером телефона

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View itemLayout = inflater.inflate(R.layout.fp_action_cancel, null);
				PhoneEditText phone =  itemLayout.findViewById(R.id.phone);
				// Only the first two characters of the stored phone are dropped here.
				phone.setText(params.phone.substring(2));

				LinearLayout linearLayout1 = (LinearLayout) aq.find(R.id.linear1).getView();
				linearLayout1.addView(itemLayout);		// устанавливаем на свое место
				aq.find(R.id.linear1).visible();

			}
		}
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse response, String paramsJson) {
		// The send response is not used; the button only closes the screen.
		return (dialog, which) -> finishFragmentResultActivity();
	}

	@Override
	public Integer onSuccessMessageId() {
		return R.string.document_uspeshno_otpravlen;
	}

}
