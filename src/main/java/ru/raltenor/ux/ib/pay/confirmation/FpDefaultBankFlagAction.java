/*
 * Fills the confirmation screen for changing the default bank. It does not read a document id and
 * does not touch the SMS widgets. A list_fp_default_bank card with the account and phone from
 * paramsJson is appended to linear1. On success the dialog is dismissed, and navigation depends on
 * device type and on whether the fragment is still attached.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbReqFpDefaultBank;
import ru.raltenor.ui.PhoneEditText;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class FpDefaultBankFlagAction extends DefaultConfirmationAction {

    public FpDefaultBankFlagAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}


	@Override
	public void completeForm(String docJson, DocPrepareResponse resp, String paramsJson) {

		if(paramsJson!=null){

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Unlike docJson, the request parameters are the only input used for rendering here.
			IbReqFpDefaultBank params = getGson().fromJson(paramsJson, IbReqFpDefaultBank.class);

			//  Обработка операции просто смены банка в качестве банка по умолчанию

			{
				View itemLayout = inflater.inflate(R.layout.list_fp_default_bank, null);
				AccountChooseWidget acc = itemLayout.findViewById(R.id.accountChooseWidget);
				PhoneEditText phone =  itemLayout.findViewById(R.id.phone);

				acc.setAccount(params.accCode);
				// The phone is shown without its first three characters.
				phone.setText(params.phone.substring(3));

				LinearLayout linearLayout1 = (LinearLayout) aq.find(R.id.linear1).getView();
				linearLayout1.addView(itemLayout);
				aq.find(R.id.linear1).visible();
			}
		}
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse response, String paramsJson) {
		return (dialog, which) -> {
            // The dialog is dismissed before navigating away.
            dialog.dismiss();
            finishFragmentOrRemoveHimself();
        };
	}

	@Override
	public Integer onSuccessMessageId() {
		return R.string.defaultBank_is_setted;
	}

	@Override
	public void finishFragmentOrRemoveHimself() {
		// A fragment that is no longer attached to its activity gets no navigation, so a late
		// button press does nothing.
		if(!getFragment().isAdded())
			return;
		if(isTablet()) {
			// On tablets only this pane is removed, passing AccountDetailsFragment.class to
			// removeHimself. On phones the whole activity is finished with a result.
			removeHimself(AccountDetailsFragment.class);
		} else {
			finishFragmentResultActivity();
		}
	}

}
