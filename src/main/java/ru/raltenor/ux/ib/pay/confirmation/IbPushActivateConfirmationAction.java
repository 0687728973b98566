/*
 * Confirms turning push notifications on or off. completeForm reads the action from the prepare
 * response, stores in sub whether it equals "SUBSCRIBE", and adds a matching info text to linear1.
 * After sending, onSuccessMessageId uses sub to pick the result message and onSuccessListener
 * decides where to go next.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.PushActivate;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.settings.PushSettingsFragment;

public class IbPushActivateConfirmationAction extends DefaultConfirmationAction{
	/**
	 * Only completeForm sets this. Until it runs the value is false, so onSuccessMessageId would
	 * return the deactivated message.
	 */
	public boolean sub;
	
	public IbPushActivateConfirmationAction(BaseFragment bf, AQuery aq) {
        super(bf, aq);
	}

	@Override
	public void completeForm(String responseJson, DocPrepareResponse resp, String requestType) {
		PushActivate activate = getGson().fromJson(responseJson, PushActivate.class);
		sub = "SUBSCRIBE".equals(activate.action);
		
		aq.find(R.id.textView_firstBlockHeader).text(
				R.string.informaciya);
		LinearLayout ll = (LinearLayout) aq.find(R.id.linear1).getView();
		ll.setVisibility(View.VISIBLE);
		TextView tvInfo = new TextView(getActivity());
		int textRes = "SUBSCRIBE".equals(activate.action) ? R.string.push_uvedomleniya_budut_podklyucheni
				: R.string.push_uvedomleniya_budut_otklyucheni;
		tvInfo.setText(textRes);
		// Horizontal padding uses margin_left_right and vertical padding uses
		// margin_left_right_half.
		int paddingLR = getActivity().getResources().getDimensionPixelOffset(
				R.dimen.margin_left_right);
		int paddingTB = getActivity().getResources().getDimensionPixelOffset(
				R.dimen.margin_left_right_half);
		tvInfo.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		ll.addView(tvInfo);
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(DocSendResponse resp, final String ids) {
		// Tablets replace this screen with a new PushSettingsFragment; other devices finish the
		// hosting activity.
		return (dialog, which) -> {
			dialog.dismiss();
			if (isTablet()) {
				PushSettingsFragment f = PushSettingsFragment.newInstance();
				removeHimself();
				replaceHimself(f, R.string.push_uvedomleniya);
			} else {
				finishFragmentActivity();
			}
		};
	}

	@Override
	public Integer onSuccessMessageId() {
		return sub ? R.string.pushi_uspeshno_aktivirovani
				: R.string.pushi_uspeshno_deaktivirovani;
	}

}
