/*
 * Offers QR and display card over HTTP side by side. Each method is checked in turn and its widget
 * is shown if its init is valid. The confirmation prompt resource id is returned when at least one
 * is valid and null when neither is. Both checks always run and write to one shared error view.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class QrOrDcViaHttpCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Qr or dc via http commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public QrOrDcViaHttpCommitType(ConfirmationFragment fragment, AQuery aq)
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
			if (getFragment().getQrInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getQrInit().getMessage());
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_qr);

			}
			confirmText = null;
		}

		// a failed display card init keeps the result of the QR check
		if (getFragment().getDcViaHttpInit() != null && getFragment().getDcViaHttpInit().isValid())
		{
			getFragment().getDcViaHttpWidget().setVisibility(View.VISIBLE);
			confirmText = R.string.neobhodimo_podtverjdenie_operacii;
		} else
		{
			// The error view is made visible and its text replaced even when the QR widget is
			// already shown. With both methods failing, the display card message is the one left
			// on screen.
			aq.id(R.id.textView_commitError).visible();
			if (getFragment().getDcViaHttpInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getDcViaHttpInit().getResponseCodeTextId());
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_displey_kartu);
			}
		}

		return confirmText;
	}
}
