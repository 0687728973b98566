/*
 * A BaseConfirmationAction with an empty completeForm: the document JSON, prepare response and fid
 * are ignored, and no rows are added.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import com.androidquery.AQuery;

import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.ux.base.BaseFragment;

public class IbOutsideValConfirmationAction extends BaseConfirmationAction {

	public IbOutsideValConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}
	
	@Override
	public void completeForm(String docJson, DocPrepareResponse docOutside,
			String fid) {
	}
}
