/*
 * Builds the confirmation screen for early closing of a deposit that has RUR, USD and EUR parts,
 * then handles what happens after it is sent. completeForm reads the deposit from srcJsonValue and
 * fills the linear1 container. It first adds summary cells (contract number, open and close dates,
 * retained rate difference) and then, for each currency in turn, a title and a form. Each form
 * joins that currency's deposit part with the matching percents from prepareResponse. After a
 * successful send, the commit controls are hidden and the dialog's button opens the deposits list.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.Percents;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.dep.DepsFragment;

public class IbCancelMdepConfirmationAction extends BaseConfirmationAction {

	public IbCancelMdepConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}

	@Override
	public void completeForm(String backendName, final DocPrepareResponse prepareResponse,
			String srcJsonValue) {
		
		aq.find(R.id.textView_firstBlockHeader).text(R.string.dosrochnoe_rastorjenie);

		// The two-column commit widget is hidden because this screen lays everything out in
		// linear1 instead; the null check allows screens where that widget is absent.
		if (tcCommitTwoColumnWidget!=null) {
			tcCommitTwoColumnWidget.setVisibility(View.GONE);
		}
		LinearLayout llInfo = (LinearLayout) aq.find(R.id.linear1).getView();
		llInfo.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View nameValueView;

		// With no source JSON, only the header text is set and linear1 is shown empty.
		if (srcJsonValue != null) {
			
			// All three parts (idepRUR, idepUSD, idepEUR) are dereferenced below, so each must be
			// present in the JSON.
			IdepMultiCurrencyDeposit mdep = getGson().fromJson(srcJsonValue,
					IdepMultiCurrencyDeposit.class);
			
			// On a tablet the four summary cells go into one grid widget; on a phone they are
			// stacked as separate rows directly in llInfo.
			if(isTablet()){
				
				ParamsDocumentWidget pars = ParamsDocumentWidget.createDefaultParams();
				pars.setNameValueLayoutId(R.layout.list_namevalue_vertical_dep);
				pars.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
				pars.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
				pars.setOrientation(Params.Orientation.HORIZONTAL);
				pars.setLayoutType(Params.LayoutType.GRID);
				// Four columns match the four cells added below, so the whole summary fits on one
				// grid row.
				pars.setNumberOfColumns(4);
				pars.setTablet(true);
				pars.setShowDelimiterImportant(true);
				
				FormWidget view = new FormDocumentWidget(getActivity(), null, pars);
				
				LinearLayout l =  (LinearLayout) layoutInflater
						.inflate(R.layout.list_namevalue_vertical_dep, null);
				((TextView) l.findViewById(R.id.text1)).setText(R.string.nomer_documenta);
				((TextView) l.findViewById(R.id.text2)).setText(mdep.idepRUR.contractNumber);
				 // The right delimiter is made visible on the first three cells only; the fourth
				 // cell leaves it untouched, so no separator is forced after the last column.
				 l.findViewById(R.id.l_nameValueRightDelimiter).setVisibility(View.VISIBLE);
				view.addView(l);
				
				 
				 l = (LinearLayout) layoutInflater
					.inflate(R.layout.list_namevalue_vertical_dep, null);
				((TextView) l.findViewById(R.id.text1)).setText(R.string.data_razmesheniya);
				String currText = DateUtils.convert(mdep.idepRUR.dateOpen, DateUtils.DDMMYY_FORMAT);
				((TextView) l.findViewById(R.id.text2)).setText(currText);
				l.findViewById(R.id.l_nameValueRightDelimiter).setVisibility(View.VISIBLE);

				view.addView(l);
				 l = (LinearLayout) layoutInflater
							.inflate(R.layout.list_namevalue_vertical_dep, null);
				((TextView) l.findViewById(R.id.text1)).setText(R.string.data_okonchaniya);
				currText = DateUtils.convert(mdep.idepRUR.dateClose, DateUtils.DDMMYY_FORMAT);
				((TextView) l.findViewById(R.id.text2)).setText(currText);
				l.findViewById(R.id.l_nameValueRightDelimiter).setVisibility(View.VISIBLE);
				view.addView(l);
				

				l = (LinearLayout) layoutInflater
						.inflate(R.layout.list_namevalue_vertical_dep, null);
				((TextView) l.findViewById(R.id.text1)).setText(R.string.uderjevaemaya_kursovaya_raznitsa);
				// The retained rate difference is always labelled with the RUR currency name,
				// whatever the deposit parts hold.
				currText = cleanNumberDouble(prepareResponse.mdepRetainedRateDiff)+" "+ getCurrName("RUR");
				((TextView) l.findViewById(R.id.text2)).setText(currText);
				
				view.addView(l);
				llInfo.addView(view);
				
			}else{

			// Номер договора
			nameValueView = (LinearLayout) layoutInflater.inflate(R.layout.list_namevalue, null);
			((TextView) nameValueView.findViewById(R.id.text1))
					.setText(R.string.nomer_documenta);
			((TextView) nameValueView.findViewById(R.id.text2)).setText(mdep.idepRUR.contractNumber);
			// Phone rows hide their own delimiter, so the stacked summary rows have no separators
			// between them.
			nameValueView.findViewById(R.id.delimeter1).setVisibility(
					View.GONE);
			llInfo.addView(nameValueView);
			
			// Дата размещения
			nameValueView = (LinearLayout) layoutInflater.inflate(R.layout.list_namevalue, null);
			((TextView) nameValueView.findViewById(R.id.text1))
					.setText(R.string.data_razmesheniya);
			String currText = DateUtils.convert(mdep.idepRUR.dateOpen, DateUtils.DDMMYY_FORMAT);
			((TextView) nameValueView.findViewById(R.id.text2)).setText(currText);
			nameValueView.findViewById(R.id.delimeter1).setVisibility(
					View.GONE);
			llInfo.addView(nameValueView);

			// ДАта окончания
			nameValueView = (LinearLayout) layoutInflater.inflate(R.layout.list_namevalue, null);
			((TextView) nameValueView.findViewById(R.id.text1))
					.setText(R.string.data_okonchaniya);
			currText = DateUtils.convert(mdep.idepRUR.dateClose, DateUtils.DDMMYY_FORMAT);
			((TextView) nameValueView.findViewById(R.id.text2)).setText(currText);
			nameValueView.findViewById(R.id.delimeter1).setVisibility(
					View.GONE);
			llInfo.addView(nameValueView);


			// РАзница при пересчёте курса
			nameValueView = (LinearLayout) layoutInflater.inflate(R.layout.list_namevalue, null);
			((TextView) nameValueView.findViewById(R.id.text1))
					.setText(R.string.uderjevaemaya_kursovaya_raznitsa);
			// Same value and RUR suffix as the tablet branch, so both layouts show identical text.
			currText = cleanNumberDouble(prepareResponse.mdepRetainedRateDiff)+" "+ getCurrName("RUR");
			((TextView) nameValueView.findViewById(R.id.text2)).setText(currText);
			nameValueView.findViewById(R.id.delimeter1).setVisibility(View.GONE);
			
			llInfo.addView(nameValueView);
			}

			// One binder instance is shared by all three currency forms. It overrides only the
			// current balance and the initial amount, suffixing each with the part's own currency
			// name. It returns false for any other field, meaning it did not bind that field
			// itself.
			FormDocumentWidget.FormAnnotationBinder annotationBinder = new FormDocumentWidget.FormAnnotationBinder() {

				@Override
				public boolean bindValue(View view, Object parent, int fieldNameResource) {
					Deposit deposit = (Deposit) parent;
					 if (fieldNameResource == R.string.tekushiy_ostatok) {
						String valueStr = cleanNumberDouble(deposit.amount)+" "+ getCurrName(deposit.currency);
						aq(view).id(R.id.text2).text(valueStr);
						return true;
					} else if (fieldNameResource == R.string.nachalnaya_summa) {
						String valueStr = cleanNumberDouble(deposit.initAmount)+" "+ getCurrName(deposit.currency);
						aq(view).id(R.id.text2).text(valueStr);
						return true;
					} else {
						return false;
					}
				}
			};
			
			// A single params object is reused for all three forms. Its annotation class is
			// switched before every addDoc, so each addDoc picks up whichever class was set last.
			ParamsDocumentWidget pars = ParamsDocumentWidget.createDefaultParams();
			pars.setAnnotationClass(FormWidget.FormField3.class);
			if(isTablet()){
				pars.setNameValueLayoutId(R.layout.list_namevalue_vertical_dep);
				pars.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
				pars.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
				pars.setOrientation(Params.Orientation.HORIZONTAL);
				pars.setLayoutType(Params.LayoutType.GRID);
				// Three columns here, unlike the four-column summary grid above.
				pars.setNumberOfColumns(3);
				pars.setTablet(true);
				pars.setShowDelimiterImportant(true);
			}else{
				pars.setNeedDelimiter(false);
			}
			// The widget starts with no object; its content comes only from the addDoc calls that
			// follow.
			FormDocumentWidget view = new FormDocumentWidget(getActivity(), null, pars);
			
			view.addDoc(mdep.idepRUR, pars);
			view.setFormBinder(annotationBinder);
			
			
			
			// The percents block of the same form is read through FormField2, so it shows a
			// different field set from the deposit part above.
			pars.setAnnotationClass(FormWidget.FormField2.class);
			view.addDoc(prepareResponse.mdepRURPercents,pars);
			view.setFormBinder(new CurrencyPercentsBinder("RUR"));
			
			  // The title is added to llInfo before the form so it appears above it; its text is
			  // set afterwards through the same TextView reference.
			  TextView title = (TextView) layoutInflater
						.inflate(R.layout.text_view_title, null);

			llInfo.addView(title);
			title.setText(mdep.idepRUR.accDep + " (RUR)");
			llInfo.addView(view);
			
			
		
			// This reset is required because the RUR step left the params on FormField2; without
			// it the USD deposit part would be read through the percents annotations.
			pars.setAnnotationClass(FormWidget.FormField3.class);
			view = new FormDocumentWidget(getActivity(), null, pars);
			view.addDoc(mdep.idepUSD, pars);
			view.setFormBinder(annotationBinder);
			
			pars.setAnnotationClass(FormWidget.FormField2.class);
			view.addDoc(prepareResponse.mdepUSDPercents,pars);
			view.setFormBinder(new CurrencyPercentsBinder("USD"));
			
			title = (TextView) layoutInflater
					.inflate(R.layout.text_view_title, null);

			llInfo.addView(title);
			title.setText(mdep.idepUSD.accDep + " (USD)");
			
			llInfo.addView(view);
			
			// Same reset for the EUR part, again undoing the FormField2 setting from the previous
			// step.
			pars.setAnnotationClass(FormWidget.FormField3.class);
			view = new FormDocumentWidget(getActivity(), null, pars);
			view.addDoc(mdep.idepEUR, pars);
			view.setFormBinder(annotationBinder);
			
			pars.setAnnotationClass(FormWidget.FormField2.class);
			view.addDoc(prepareResponse.mdepEURPercents,pars);
			view.setFormBinder(new CurrencyPercentsBinder("EUR"));
			
			title = (TextView) layoutInflater
					.inflate(R.layout.text_view_title, null);

			llInfo.addView(title);
			title.setText(mdep.idepEUR.accDep + " (EUR)");
			llInfo.addView(view);

			

		}
	}

	
	// Binds the percent amounts of one currency part of the deposit
	public class CurrencyPercentsBinder extends FormDocumentWidget.FormAnnotationBinder{
		/**
		 * Currency code whose display name is appended to every percent value this binder writes.
		 */
		public String currency;
		
		public CurrencyPercentsBinder(String currency) {
			this.currency = currency;
		}
		@Override
		public boolean bindValue(View container, Object object, int fieldNameResource) {
			Percents percents = null;
			if (object instanceof Percents)
				percents = (Percents) object;

			// The three percent fields map to retentionPercent, returnPercent and returnAmount;
			// any other field returns false and is left unbound here.
			switch (fieldNameResource) {
			case R.string.summa_procentov_uderjana_cancel_dep:{
				String value = cleanNumberDouble(percents.retentionPercent)+" "+ getCurrName(currency);
				aq(container).id(R.id.text2).text(value);
				return true;
				}
			case R.string.summa_procentov_nachisleniyz_cancel_dep:{
				String value = cleanNumberDouble(percents.returnPercent)+" "+ getCurrName(currency);
				aq(container).id(R.id.text2).text(value);
				return true;
				}
			case R.string.summa_zachislenia:{
				String value = cleanNumberDouble(percents.returnAmount)+" "+ getCurrName(currency);
				aq(container).id(R.id.text2).text(value);
				return true;
			}

			default:
				return false;
			}
		}
		
	}

	@Override
	public boolean onSuccessActionOnView() {
		// After success, the hint shows the deposit-closed message and the scratch-card,
		// SMS-and-password and OTP commit controls are hidden.
		aq.id(R.id.textView_CommitHint).visible().text(R.string.vklad_uspeshno_zakrit);
		aq.id(R.id.commitScretch).gone();
		aq.id(R.id.commitSmsAndPass).gone();
		aq.id(R.id.commitOtp).gone();
		return true;
	}

	

	@Override
	public DialogInterface.OnClickListener onSuccessListener(final DocSendResponse docSendResponse,
			String docName) {

		// The dialog is dismissed before navigating. A tablet replaces this fragment with a new
		// deposits fragment under the deposits title. A phone starts the deposits activity with
		// FALSE and finishes the current activity.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
				if (isTablet()) {
					final DepsFragment result = DepsFragment.newInstance();
					removeHimself();
					replaceHimself(result, R.string.vklady);
				} else {
					DepsActivity.start(getActivity(), Boolean.FALSE);
					finishFragmentActivity();
				}

			}
		};
		return listener;

	}

	@Override
	public Integer onSuccessMessageId() {
		// Same string resource as the success hint shown in onSuccessActionOnView.
		return R.string.vklad_uspeshno_zakrit;
	}

}
