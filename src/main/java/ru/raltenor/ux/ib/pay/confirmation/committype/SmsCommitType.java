/*
 * Handles SMS password confirmation. A valid SMS init reveals the password widget and returns the
 * confirmation prompt resource id. Otherwise, the commit error view shows the init's response text
 * or the not-initialised message, and null is returned.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class SmsCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Sms commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public SmsCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}


	@Override
	public Integer showWidgetByAuthMethod(String authorizationMethod)
	{
		Integer confirmText = null;
		// Counts the methods whose init proved valid; tv_ili_under_sms is made visible only when
		// this count exceeds 1.
		int forts = 0;

		if (getFragment().getSmsInit() != null && getFragment().getSmsInit().isValid())
		{

			getFragment().getSmsPwdWidget().setVisibility(View.VISIBLE);
			forts = forts + 1;
			confirmText = R.string.neobhodimo_podtverjdenie_operacii;
		} else
		{
			aq.id(R.id.textView_commitError).visible();
			if (getFragment().getSmsInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getSmsInit().getResponseCodeText(getFragment().getActivity()));
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_sms);
			}
			confirmText = null;
		}
		if (forts > 1)
		{
			aq.id(R.id.tv_ili_under_sms).visible();
		}
		return confirmText;
	}
}
