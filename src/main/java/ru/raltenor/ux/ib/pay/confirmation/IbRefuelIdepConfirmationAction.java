/*
 * Builds the confirmation screen for topping up a deposit and decides where the user goes once the
 * top-up succeeds. completeForm turns the prepared document JSON into a form widget and lays it
 * out as a two-column grid on tablets. It then reads additionalData either as a three-currency
 * deposit or as a single deposit to fill the header and the extra blocks, and finally attaches the
 * form to linear1. On tablets several views go into tcCommitTwoColumnWidget, a field inherited
 * from the base class. After success the dialog listener opens the deposits list, and
 * onSuccessActionOnView swaps the commit controls for a success hint.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbRefuelIdepResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.dep.DepsFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class IbRefuelIdepConfirmationAction extends BaseConfirmationAction {

	public IbRefuelIdepConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void completeForm(String resp, DocPrepareResponse doc, String additionalData) {
		// resp is the prepared document JSON; obj feeds the form fields and, on tablets, the
		// currency check that decides which deposit row goes into the two-column widget.
		IbRefuelIdepResponse obj = getGson().fromJson(resp, IbRefuelIdepResponse.class);

		ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);
		
		// Tablets get vertical name-value cells in a two-column grid with a row delimiter layout;
		// phones keep the defaults from createDefaultParams, with no delimiter.
		if (isTablet()) {
			params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setNumberOfColumns(2);
			params.setTablet(isTablet());
		}

		FormDocumentWidget formWidget = new FormDocumentWidget(getActivity(), obj, params);
		
		if (isTablet()) {
			// On tablets the field labelled R.string.schet_spisaniya is stretched to fill its
			// parent, centred vertically and handed to tcCommitTwoColumnWidget with 10, while the
			// deposit blocks below use 30; every other field returns false.
			formWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
				@Override
				public boolean bindValue(View view, Object value, int strId) {
					if (strId == R.string.schet_spisaniya) {
						if (isTablet()) {
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							layoutParams.gravity = Gravity.CENTER_VERTICAL;
							view.setLayoutParams(layoutParams);
							if (tcCommitTwoColumnWidget != null) {
								tcCommitTwoColumnWidget.addTo(view, 10);
							}
							return true;
						}
					} 
					return false;
				}
			});
		}
		else {
			formWidget.setFormBinder(FormDocumentWidget.FormAnnotationBinder.DEFAULT_BINDER);
		}
		
		// additionalData is tried first as a multi-currency deposit and counts as one only when
		// all three currency parts are present; otherwise the same JSON is read again as a plain
		// Deposit, so JSON holding only idepRUR falls to the single-deposit branch.
		if (additionalData != null) {
			IdepMultiCurrencyDeposit multiDeposit = getGson().fromJson(additionalData, IdepMultiCurrencyDeposit.class);
			if (multiDeposit != null && multiDeposit.idepRUR != null && multiDeposit.idepUSD != null && multiDeposit.idepEUR != null) {
				AQuery firstBlockHeader = aq.find(R.id.textView_firstBlockHeader);
				firstBlockHeader.text(getString(R.string.popolnenie_vklada) + " " + multiDeposit.idepRUR.contractNumber);
				
				// The block is inflated with no parent, so it has no place in the screen until one
				// of the branches below adds it or its rows somewhere.
				LinearLayout llWidget = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.multi_dep_info, null);
				AbstractAQuery aqDep = BaseConfirmationAction.aq(llWidget);
				aqDep
				.id(R.id.textView_top_rur_summa_vklada_value)
				.text(cleanNumberDouble(multiDeposit.idepRUR.amount) + " " + getCurrName(multiDeposit.idepRUR.currency));
				aqDep
				.id(R.id.textView_top_rur_stavka_value)
				.text(cleanNumberDouble(multiDeposit.idepRUR.rate) + "%");
				aqDep
				.id(R.id.textView_top_usd_summa_vklada_value)
				.text(cleanNumberDouble(multiDeposit.idepUSD.amount) + " " + getCurrName(multiDeposit.idepUSD.currency));
				aqDep
				.id(R.id.textView_top_usd_stavka_value)
				.text(cleanNumberDouble(multiDeposit.idepUSD.rate) + "%");
				aqDep
				.id(R.id.textView_top_eur_summa_vklada_value)
				.text(cleanNumberDouble(multiDeposit.idepEUR.amount) + " " + getCurrName(multiDeposit.idepEUR.currency));
				aqDep
				.id(R.id.textView_top_eur_stavka_value)
				.text(cleanNumberDouble(multiDeposit.idepEUR.rate) + "%");
				
				// Each currency row shows its amount followed by the currency name and its rate
				// followed by a percent sign, and all three rows are made visible.
				aqDep.id(R.id.ll_rur_deposit_info).visible();
				aqDep.id(R.id.ll_usd_deposit_info).visible();
				aqDep.id(R.id.ll_eur_deposit_info).visible();
				
				// Phones insert the whole block at index 0 of linear1, so it sits above the form
				// widget that is appended at the end of the method.
				if (!isTablet()) {
					((LinearLayout)aq.find(R.id.linear1).getView()).addView(llWidget, 0);
					aq.find(R.id.linear1).visible();
				}
				else {
					// The rows are detached from the inflated wrapper first because an Android
					// View that already has a parent cannot be added to another one.
					View rurDepInfo = aqDep.id(R.id.ll_rur_deposit_info).getView();
					View usdDepInfo = aqDep.id(R.id.ll_usd_deposit_info).getView();
					View eurDepInfo = aqDep.id(R.id.ll_eur_deposit_info).getView();
					
					llWidget.removeView(rurDepInfo);
					llWidget.removeView(usdDepInfo);
					llWidget.removeView(eurDepInfo);
					
					// The row matching obj.currency goes into the two-column widget and the other
					// two are appended to the form grid; for "USD", for example, the USD row goes
					// to the widget with 30 and the RUR and EUR rows join formWidget. Any other
					// currency code places none of the rows.
					if (tcCommitTwoColumnWidget != null) {
						if (obj.currency.equals("RUR")) {
							tcCommitTwoColumnWidget.addTo(rurDepInfo, 30);
							formWidget.addView(usdDepInfo);
							formWidget.addView(eurDepInfo);
						}
						else if (obj.currency.equals("USD")) {
							tcCommitTwoColumnWidget.addTo(usdDepInfo, 30);
							formWidget.addView(rurDepInfo);
							formWidget.addView(eurDepInfo);
						}
						else if (obj.currency.equals("EUR")) {
							tcCommitTwoColumnWidget.addTo(eurDepInfo, 30);
							formWidget.addView(rurDepInfo);
							formWidget.addView(usdDepInfo);
						}
					}
				}
			}
			else {
				// For a single deposit the header shows its contract number; on tablets a disabled
				// AccountChooseWidget for accPrc, with no arrow, available sum or delimiters, goes
				// into the two-column widget.
				Deposit deposit = getGson().fromJson(additionalData, Deposit.class);				
				
				AQuery firstBlockHeader = aq.find(R.id.textView_firstBlockHeader);
				firstBlockHeader.text(getString(R.string.popolnenie_vklada) + " " + deposit.contractNumber);
				
				if (isTablet()) {
					AccountChooseWidget acw = (AccountChooseWidget)LayoutInflater.from(getActivity()).inflate(R.layout.list_account_widget, null);
					acw.setAccount(deposit.accPrc);
					acw.setTextTop(R.string.schet_zachisleniya_procentov);
					acw.setEnabled(false);
					acw.setShowArrow(false);
					acw.setShowAvailableSum(false);
					acw.setShowTopDelimiter(false);
					acw.setShowBottomDelimiter(false);
					tcCommitTwoColumnWidget.addTo(acw, 30);
				}
			}
		}

		// The form is attached only if it has a visible element; on phones linear1 may already be
		// visible from the multi-currency block.
		if (formWidget.hasVisibleElement()){
			((LinearLayout)aq.find(R.id.linear1).getView()).addView(formWidget);
			aq.find(R.id.linear1).visible();
		}
	}

	@Override
	public DialogInterface.OnClickListener onSuccessListener(final DocSendResponse result, final String strPrepryaRespose) {
		// Tablets drop this fragment and replace it with a new DepsFragment titled
		// R.string.vklady; phones start DepsActivity with false and finish the current activity.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			
				if (isTablet()) {
					DepsFragment depositsFragment = DepsFragment.newInstance();
					removeHimself();
					replaceHimself(depositsFragment, R.string.vklady);
				}
				else {
					DepsActivity.start(getActivity(), false);
					finishFragmentActivity();					
				}
			}
		};
	}

	@Override
	public Integer onSuccessMessageId() {
		return R.string.vklad_uspeshno_popolnen;
	}

	@Override
	public boolean onSuccessActionOnView() {
		// Shows the same success text as onSuccessMessageId in the hint, hides all three commit
		// variants and returns true.
		aq.id(R.id.textView_CommitHint).visible().text(R.string.vklad_uspeshno_popolnen);

		aq.id(R.id.commitScretch).gone();
		aq.id(R.id.commitSmsAndPass).gone();
		aq.id(R.id.commitOtp).gone();
		return true;
	}

}
