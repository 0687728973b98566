/*
 * Shows the confirmation for a currency conversion described by an IbConvMdep document.
 * completeForm writes a header and a buy-or-sell rate line, then builds a FormDocumentWidget whose
 * inline binder formats the debit and credit amounts. On tablets it also uses the options JSON to
 * place read-only "from" and "to" account cards into tcCommitTwoColumnWidget. After a successful
 * send, the commit controls are replaced by a success hint. The dialog button then leads to the
 * deposits list: a DepsFragment on tablets, or DepsActivity on phones.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.ConversionAccounts;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbConvMdep;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.dep.DepsFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class IbConvMdepConfirmationAction extends BaseConfirmationAction {

	public IbConvMdepConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}

	@Override
	public void completeForm(final String jsonAnswer, DocPrepareResponse resp, final String jsonOptions) {
		IbConvMdep mdep = getGson().fromJson(jsonAnswer, IbConvMdep.class);

		aq.find(R.id.textView_firstBlockHeader).visible().text(R.string.konvertaciya_valut);
		// Same choice as for fixed-rate conversion. If the credited currency is the upper one, the
		// buy wording is used; otherwise the sell wording. The rate is followed by the lower and
		// upper currency codes. currencyCred must be non-null.
		if (mdep.currencyCred.equals(mdep.upperCurrency))
			aq.find(R.id.textView_top1).visible().text(getString(R.string.pokupka_x_za_x__kurs_x_x_za_1_x,
																 mdep.currencyCred,
																 mdep.currencyDeb,
																 cleanNumber4zeros(mdep.changeRate), mdep.getLowerCurr(), mdep.upperCurrency));
		else
			aq.find(R.id.textView_top1).visible().text(getString(R.string.prodaja_x_za_x__kurs_x_x_za_1_x,
																 mdep.currencyDeb,
																 mdep.currencyCred,
																 cleanNumber4zeros(mdep.changeRate), mdep.getLowerCurr(), mdep.upperCurrency));
		if (isTablet()) {
			aq.find(R.id.delimiter_top).visible();
		} else {
			aq.find(R.id.delimiter_top).gone();
		}

		Class<FormWidget.FormField> annotationClass = FormWidget.FormField.class;
		ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
		params.setAnnotationClass(annotationClass);
		params.setNeedDelimiter(false);
		if (isTablet()) {
			params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			// Tablets use a three-column grid here, not two.
			params.setNumberOfColumns(3);
			params.setTablet(true);
		}
		FormDocumentWidget widget = new FormDocumentWidget(getActivity(), mdep, params);
		widget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
			@Override
			public boolean bindValue(View view, Object objNavBean, int fieldName) {
				IbConvMdep deb = null;
				if (objNavBean instanceof IbConvMdep)
					deb = (IbConvMdep) objNavBean;

				// Only the two amount fields are formatted, as the formatted amount, a space and
				// the currency name. Every other field returns false.
				switch (fieldName) {
				case R.string.summa_spisania: aq(view).id(R.id.text2).text(cleanNumberDouble(deb.amountDeb) + " " + getCurrName(deb.currencyDeb)); return true;
				case R.string.summa_zachislenia: aq(view).id(R.id.text2).text(cleanNumberDouble(deb.amountCred) + " " + getCurrName(deb.currencyCred)); return true;
				}

				return false;
			}
		});

		// Account cards are built only on tablets, and only when options JSON was passed and
		// parses to a non-null object.
		if (jsonOptions != null && isTablet()) {
			ConversionAccounts options = getGson().fromJson(jsonOptions, ConversionAccounts.class);
			if (options != null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// Inflated without a parent; the card is attached only by handing it to
				// tcCommitTwoColumnWidget.
				AccountChooseWidget accountFromWidget = (AccountChooseWidget) inflater.inflate(R.layout.list_account_widget, null);
				accountFromWidget.setAccount(options.accountFrom);
				accountFromWidget.setTextTop(R.string.so_scheta);
				// Disabled, with no arrow, no available sum and no delimiters, so the card only
				// displays the account.
				accountFromWidget.setEnabled(false);
				accountFromWidget.setShowArrow(false);
				accountFromWidget.setShowAvailableSum(false);
				accountFromWidget.setShowTopDelimiter(false);
				accountFromWidget.setShowBottomDelimiter(false);
				if (tcCommitTwoColumnWidget != null)
					tcCommitTwoColumnWidget.addTo(accountFromWidget, 10);

				AccountChooseWidget accountToWidget = (AccountChooseWidget) inflater.inflate(R.layout.list_account_widget, null);
				accountToWidget.setAccount(options.accountTo);
				accountToWidget.setTextTop(R.string.na_schet);
				accountToWidget.setEnabled(false);
				accountToWidget.setShowArrow(false);
				accountToWidget.setShowAvailableSum(false);
				accountToWidget.setShowTopDelimiter(false);
				accountToWidget.setShowBottomDelimiter(false);
				if (tcCommitTwoColumnWidget != null)
					tcCommitTwoColumnWidget.addTo(accountToWidget, 30);
			}
		}

		if (isTablet()) {
			aq.find(R.id.delimiter_linear1).visible();
		}

		LinearLayout linear1 = (LinearLayout) aq.find(R.id.linear1).getView();
		// Inserted at index 0 so the form precedes the account views and anything else in linear1.
		linear1.addView(widget, 0);

		if (widget.hasVisibleElement()) aq.find(R.id.linear1).visible();
	}

	@Override
	public boolean onSuccessActionOnView() {
		// Shows the success hint in place of the commit block. The scratch-card, SMS/password and
		// OTP inputs are hidden, and the method returns true.
		aq.id(R.id.textView_CommitHint).visible().text(R.string.konvertatsiya_provedena_uspeshno);
		aq.id(R.id.commitScretch).gone();
		aq.id(R.id.commitSmsAndPass).gone();
		aq.id(R.id.commitOtp).gone();
		return true;
	}

	@Override
	public Integer onSuccessMessageId() {
		return R.string.konvertatsiya_provedena_uspeshno;
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(final DocSendResponse docSendResponse, final String jsonAnswer) {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isTablet()) {
					// On tablets this screen removes itself and puts a new deposits fragment,
					// titled vklady, in its place.
					DepsFragment f = DepsFragment.newInstance();
					removeHimself();
					replaceHimself(f, R.string.vklady);
				} else {
					// On phones it opens the deposits activity and finishes the current one.
					DepsActivity.start(getActivity(), false);
					finishFragmentActivity();
				}
			}
		};
	}
}
