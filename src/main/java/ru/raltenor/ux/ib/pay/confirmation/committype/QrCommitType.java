/*
 * Handles QR confirmation. A valid QR init reveals the QR widget and returns the confirmation
 * prompt resource id, while a missing or invalid one shows the commit error view and returns null.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class QrCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Qr commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public QrCommitType(ConfirmationFragment fragment, AQuery aq)
	{
		super(fragment, aq);
	}

	@Override
	public Integer showWidgetByAuthMethod(String authorizationMethod)
	{
		Integer confirmText = null;

		if (getFragment().getQrInit() != null && getFragment().getQrInit().isValid())
		{
			getFragment().getQrWidget().setVisibility(View.VISIBLE);
			confirmText = R.string.neobhodimo_podtverjdenie_operacii;
		} else
		{
			aq.id(R.id.textView_commitError).visible();
			// For QR, the error text is the init's getMessage result rather than a response code
			// lookup.
			if (getFragment().getQrInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getQrInit().getMessage());
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_qr);

			}
			confirmText = null;
		}
		return confirmText;
	}
}
