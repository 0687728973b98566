/*
 * Confirmation action subtype built from a parent fragment and an AQuery helper, both handed
 * unchanged to BaseConfirmationAction, with its own completeForm override taking the pin id,
 * prepare response and XML.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import com.androidquery.AQuery;

import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.ux.base.BaseFragment;

public class IbWesternUnionConfirmationAction extends BaseConfirmationAction{

    public IbWesternUnionConfirmationAction(BaseFragment parentFragment, AQuery aq) {
        super(parentFragment, aq);
    }

    @Override
    public void completeForm(String pinId, DocPrepareResponse prepareResponse, String xml) {

    }

}
