package ru.raltenor.ux.ib.pay.confirmation.committype;

import com.androidquery.AQuery;

import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

/**
 * Behaves exactly like OthersOtpCommitType; it adds nothing of its own.
 */
public class OtpCommitType extends OthersOtpCommitType
{
	/**
	 * Instantiates a new Otp commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public OtpCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}
}
