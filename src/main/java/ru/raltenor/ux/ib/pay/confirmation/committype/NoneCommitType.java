package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Method with no confirmation step: the none widget is shown and no confirmation text is returned.
 */
public class NoneCommitType extends BaseCommitType
{

	/**
	 * Instantiates a new None commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public NoneCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}

	@Override
	public Integer showWidgetByAuthMethod(String authorizationMethod)
	{
		// Always returns null, so no confirmation prompt is set for this method.
		getFragment().getNoneWidget().setVisibility(View.VISIBLE);
		return null;
	}
}
