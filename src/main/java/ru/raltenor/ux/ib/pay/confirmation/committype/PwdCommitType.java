package ru.raltenor.ux.ib.pay.confirmation.committype;

import com.androidquery.AQuery;

import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Password confirmation shows no widget from here and returns no confirmation text.
 */
public class PwdCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Pwd commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public PwdCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}

	@Override
	public Integer showWidgetByAuthMethod(String authorizationMethod)
	{
		// Null means no confirmation prompt is supplied by this type.
		return null;
	}
}
