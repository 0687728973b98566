/*
 * Decides what display card over HTTP confirmation shows. With a valid init on the fragment, it
 * reveals that widget and returns the confirmation prompt resource id; otherwise it shows the
 * shared commit error view and returns null.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class DcViaHttpCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Dc via http commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public DcViaHttpCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}


	@Override
	public Integer showWidgetByAuthMethod(String authorizationMethod)
	{
		Integer confirmText = null;

		if (getFragment().getDcViaHttpInit() != null && getFragment().getDcViaHttpInit().isValid())
		{
			getFragment().getDcViaHttpWidget().setVisibility(View.VISIBLE);
			confirmText = R.string.neobhodimo_podtverjdenie_operacii;
		} else
		{
			aq.id(R.id.textView_commitError).visible();
			// A present but invalid init supplies its own response text, while a missing init gets
			// the generic not-initialised message.
			if (getFragment().getDcViaHttpInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getDcViaHttpInit().getResponseCodeTextId());
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_displey_kartu);
			}
			confirmText = null;
		}

		return confirmText;
	}
}
