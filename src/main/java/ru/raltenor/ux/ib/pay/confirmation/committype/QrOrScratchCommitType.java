/*
 * Offers QR and scratch confirmation together. Each init is checked in turn and a valid one
 * reveals its widget; the prompt resource id is returned if either is valid, null if neither is.
 */
package ru.raltenor.ux.ib.pay.confirmation.committype;

import android.view.View;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class QrOrScratchCommitType extends BaseCommitType
{
	/**
	 * Instantiates a new Qr or scratch commit type.
	 *
	 * @param fragment the fragment
	 * @param aq       the aq
	 */
	public QrOrScratchCommitType(ConfirmationFragment fragment, AQuery aq)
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

		// a failed scratch init keeps the result of the QR check
		if (getFragment().getScratchInit() != null && getFragment().getScratchInit().isValid())
		{
			getFragment().getScratchWidget().setVisibility(View.VISIBLE);
			confirmText = R.string.neobhodimo_podtverjdenie_operacii;
		} else
		{
			// Both branches share textView_commitError, so a scratch failure overwrites any QR
			// error text and still shows the view. For example, a valid QR init with a null
			// scratch init gives the QR widget, the scratch not-initialised message and a non-null
			// result.
			aq.id(R.id.textView_commitError).visible();
			if (getFragment().getScratchInit() != null)
			{
				aq.id(R.id.textView_commitError).text(getFragment().getScratchInit().getResponseCodeTextId());
			} else
			{
				aq.id(R.id.textView_commitError).text(R.string.ne_inicializirovano_cherez_scratch);
			}
		}

		return confirmText;
	}
}
