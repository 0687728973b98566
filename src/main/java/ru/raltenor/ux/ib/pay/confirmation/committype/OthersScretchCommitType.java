/*
 * Handles scratch confirmation the same way. A valid scratch init reveals the scratch widget and
 * returns the confirmation prompt resource id; any other state shows the commit error view and
 * returns null.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class OthersScretchCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Others scretch commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public OthersScretchCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}


	@Override
	public Integer showWidgetByAuthMethod(String authorizationMethod)
	{
		Integer confirmText = null;

		if (getFragment().getScratchInit() != null && getFragment().getScratchInit().isValid())
		{
			getFragment().getScratchWidget().setVisibility(View.VISIBLE);
			confirmText = R.string.neobhodimo_podtverjdenie_operacii;
		} else
		{
			aq.id(R.id.textView_commitError).visible();
			// The message comes from the init's response code when the init exists; otherwise the
			// scratch not-initialised string is used.
			if (getFragment().getScratchInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getScratchInit().getResponseCodeTextId());
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_scratch);
			}
			confirmText = null;
		}
		return confirmText;
	}
}
