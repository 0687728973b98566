/*
 * Handles OTP confirmation. When the fragment holds a valid OTP init, the OTP widget is shown and
 * the confirmation prompt resource id is returned; otherwise the commit error view shows why and
 * null is returned.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class OthersOtpCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Others otp commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public OthersOtpCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}


	@Override
	public Integer showWidgetByAuthMethod(String authorizationMethod)
	{
		Integer confirmText = null;

		if (getFragment().getOtpInit() != null && getFragment().getOtpInit().isValid())
		{
			getFragment().getOtpWidget().setVisibility(View.VISIBLE);
			confirmText = R.string.neobhodimo_podtverjdenie_operacii;
		} else
		{
			aq.id(R.id.textView_commitError).visible();
			// An existing but invalid init reports its response code text, and a null init means
			// OTP was never initialised.
			if (getFragment().getOtpInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getOtpInit().getResponseCodeTextId());
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_otp);
			}
			confirmText = null;
		}
		return confirmText;
	}
}
