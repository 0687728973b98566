/*
 * Confirmation action for a card-limit change request whose completeForm adds nothing to the form,
 * leaving the rest to BaseConfirmationAction.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import com.androidquery.AQuery;

import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.ux.base.BaseFragment;

public class IbReqCardLimModifyConfirmationAction extends BaseConfirmationAction {

	public IbReqCardLimModifyConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}
	
	@Override
	public void completeForm(String resp, DocPrepareResponse doc, String additionalData) {

	}
}
