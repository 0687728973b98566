/*
 * Fills the confirmation screen for setting a default bank in the fast-payment flow, and can start
 * SMS confirmation on its own. When the prepare response carries a document, the document id is
 * read from docJson. If the host is a ConfirmationFragment, that id and a fast-payment flag are
 * handed to both SMS widgets, and the SMS/password widget is clicked programmatically. A card with
 * the account and phone from paramsJson is then added to linear1. The success dialog's button
 * finishes the activity with a result.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.FpDefaultBankDoc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbReqFpDefaultBank;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class FpDefaultBankAction extends DefaultConfirmationAction {

	/**
	 * Set by completeForm from the parsed document; stays null before that call or when the
	 * document has no id.
	 */
	public Long docId;

    public FpDefaultBankAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}


	@Override
	public void completeForm(String docJson, DocPrepareResponse resp, String paramsJson) {

		// With null params nothing happens at all, not even the docId handoff to the SMS widgets.
		if(paramsJson!=null) {

			final LayoutInflater inflater = LayoutInflater.from(getActivity());

			if(resp!=null && resp.doc!=null) {

				// The document is parsed from docJson; resp and resp.doc only decide whether this
				// parse runs.
				FpDefaultBankDoc doc = getGson().fromJson(docJson, FpDefaultBankDoc.class);
				docId = doc.docId;

				if(getFragment() instanceof ConfirmationFragment){
					ConfirmationFragment fragment = (ConfirmationFragment) getFragment();
					// Both widgets receive the id and the flow flag before the forced click, so
					// the click already sees them. Without an id no click is made.
					if(docId!=null) {
						fragment.getSmsPwdWidget().fastPaymentDocId = docId;
						fragment.getSmsWidget().fastPaymentDocId = docId;
						fragment.getSmsPwdWidget().fastPaymentFlow = true;
						fragment.getSmsWidget().fastPaymentFlow = true;

						fragment.getSmsPwdWidget().performForceClick();
					}
				}
			}


			IbReqFpDefaultBank params = getGson().fromJson(paramsJson, IbReqFpDefaultBank.class);

			//  Обработка операции установки банка в качестве банка по умолчанию

			{
				View itemLayout = inflater.inflate(R.layout.list_fp_default_bank_raltenor, null);
				AccountChooseWidget acc = itemLayout.findViewById(R.id.accountChooseWidget);
				PhoneEditText phone =  itemLayout.findViewById(R.id.phone);

				acc.setAccount(params.accCode);
				// The stored phone is shown without its first three characters.
				phone.setText(params.phone.substring(3));

				// The card is appended after any existing children of linear1, and the container
				// is then made visible.
				LinearLayout linearLayout1 = (LinearLayout) aq.find(R.id.linear1).getView();
				linearLayout1.addView(itemLayout);
				aq.find(R.id.linear1).visible();
			}
		}
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse response, String paramsJson) {
		// The button ignores the send response and only ends the screen through
		// finishFragmentResultActivity.
		return (dialog, which) -> finishFragmentResultActivity();
	}

	@Override
	public Integer onSuccessMessageId() {
		return R.string.fp_defaultBank_is_setted;
	}



}
