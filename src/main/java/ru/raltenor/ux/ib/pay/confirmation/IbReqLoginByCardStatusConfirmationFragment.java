/*
 * Plugs into the confirmation flow with an empty form hook, so this request type adds nothing to
 * the confirmation screen.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import com.androidquery.AQuery;

import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.ux.base.BaseFragment;

public class IbReqLoginByCardStatusConfirmationFragment extends BaseConfirmationAction {

	public IbReqLoginByCardStatusConfirmationFragment(BaseFragment activity, AQuery aq) {
		super(activity, aq);
	}

	/**
	 * Intentionally empty: no document is parsed and no view is added.
	 */
	@Override
	public void completeForm(String docType, DocPrepareResponse prepareResponse, String response) {
	}


}
