/*
 * When asked for its success listener, this confirmation action first hands the send response to a
 * parent CardInfoFragment, if there is one, then returns the listener the parent class provides.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;

import com.androidquery.AQuery;

import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.CardInfoFragment;

public class CardRequisitesConfirmAction extends DefaultConfirmationAction {

    public CardRequisitesConfirmAction(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }


    @Override
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse docSendResponse, String srcName) {
        // The parent is updated when the listener is requested, not when it is clicked.
        if (fragment.getParentFragment() instanceof CardInfoFragment) {
            ((CardInfoFragment)fragment.getParentFragment()).setClearCardInfo(docSendResponse);
        }
        return super.onSuccessListener(docSendResponse, srcName);
    }
}
