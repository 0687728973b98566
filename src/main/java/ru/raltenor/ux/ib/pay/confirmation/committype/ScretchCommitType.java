package ru.raltenor.ux.ib.pay.confirmation.committype;

import com.androidquery.AQuery;

import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Behaves exactly like OthersScretchCommitType; it adds nothing of its own.
 */
public class ScretchCommitType extends OthersScretchCommitType
{
	/**
	 * Instantiates a new Scretch commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public ScretchCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}
}
