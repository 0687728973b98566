/*
 * Fills the confirmation screen for a card-to-card transfer. completeForm reads the debit and
 * credit sources from srcJsonValue and shows them. On a phone they go into linear1 through one
 * layout; on a tablet they go into the two-column commit widget. completeDocPayInfo adds a
 * debit-info form and a credit-info form to linear2, and reveals linear2 once a form has a visible
 * element.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.CredInfo;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.Card2CardSources;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectSourceToConfirmWidget;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectSourceWidget;

public class IbCard2CardConfirmationAction extends BaseConfirmationAction {

	public IbCard2CardConfirmationAction(BaseFragment fragment, AQuery aq) {
		super(fragment, aq);
	}

	

	@Override
	public void completeForm(String backendName, DocPrepareResponse prepareResponse,
			String srcJsonValue) {

		if (srcJsonValue != null) {
			Card2CardSources sources = getGson().fromJson(
					srcJsonValue, Card2CardSources.class);
			
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			
			// On a phone, one inflated layout holds both source widgets and is added to linear1,
			// which is then made visible.
			if(!isTablet()){
				View view = layoutInflater.inflate(R.layout.list_card2card, null);
				((SelectSourceWidget)view.findViewById(R.id.selectSourceWidget_debit)).setSelectSourceValue(sources.sourceValueDebit);
				((SelectSourceWidget)view.findViewById(R.id.selectSourceWidget_credit)).setSelectSourceValue(sources.sourceValueCredit);
				
				((LinearLayout) aq.find(R.id.linear1).getView()).addView(view);
				aq.find(R.id.linear1).visible();
				
			}else{
				
				// The cast requires each layout's root view to be a SelectSourceToConfirmWidget;
				// the debit source is added before the credit one, with 10 and 30 passed to addTo.
				SelectSourceWidget view = (SelectSourceToConfirmWidget)layoutInflater.inflate(
						R.layout.list_card2card_spisanie_select_source_windget, null);
				view.setSelectSourceValue(sources.sourceValueDebit);
				
				SelectSourceWidget view2 = (SelectSourceToConfirmWidget)layoutInflater.inflate(
						R.layout.list_card2card_zatchislenie_select_source_windget, null);
				view2.setSelectSourceValue(sources.sourceValueCredit);

				tcCommitTwoColumnWidget.addTo(view, 10);
				tcCommitTwoColumnWidget.addTo(view2, 30);
				
			} 
			
		}
	}
	
	
	@Override
	public boolean completeDocPayInfo(DocPayInfo docPayInfo) {
		if (docPayInfo.debInfo != null) {
			ParamsDocumentWidget pars = new ParamsDocumentWidget(Params.createDefaultParams());
			// The null check runs first so that the unboxing in rate != 1 never meets null. For
			// example, a rate of null or 1.0 selects FormField, while 75.5 selects FormField2.
			if (docPayInfo.debInfo.rate != null && docPayInfo.debInfo.rate!=1) {
				pars.setAnnotationClass(FormWidget.FormField2.class);
			} else {
				pars.setAnnotationClass(FormWidget.FormField.class);
			}

			pars.setNeedDelimiter(false);
			if (isTablet()) {
				pars.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
				pars.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
				pars.setOrientation(Params.Orientation.HORIZONTAL);
				pars.setLayoutType(Params.LayoutType.GRID);
				// Inside this branch isTablet() is already true, so the fragment's value is set
				// here.
				pars.setTablet(fragment.isTablet());
			}

			FormWidget view = ConfirmationFormWidgetUtils.createFormWidget(getFragment(),
					docPayInfo, pars);
			// The delimiter is shown whenever debit info exists, but linear2 itself only when the
			// built form has at least one visible element.
			aq.id(R.id.delimiter_linear2).visible();
			((LinearLayout) aq.find(R.id.linear2).getView()).addView(view);
			if (view.hasVisibleElement()) {
				aq.find(R.id.linear2).visible();
			}
		}

		if (docPayInfo.credInfo != null) {

			// The credit binder formats three fields; any other field returns false.
			FormDocumentWidget.FormAnnotationBinder formBinder = new FormDocumentWidget.FormAnnotationBinder() {
				@Override
				public boolean bindValue(View container, Object object,
						int fieldNameResource) {
					CredInfo credInfo = null;
					if (object instanceof CredInfo)
						credInfo = (CredInfo) object;

					String valueStr = null;
					Double value = null;

					String currCurr;
					// The credit currency is preferred when non-empty, otherwise the account
					// currency is used. For example, currencyCred "" with currency "USD" gives
					// "USD".
					if (!TextUtils.isEmpty(credInfo.currencyCred)) {
						currCurr = credInfo.currencyCred;
					} else {
						currCurr = credInfo.currency;
					}

					switch (fieldNameResource) {

					case R.string.dostupno_na_schete_zachislenia_posle_operacii: {
						value = credInfo.otbAfter;
						valueStr = cleanNumberDouble(value) + " " + getCurrName(currCurr);
						aq(container).id(R.id.text2).text(valueStr);
						return true;
					}
					case R.string.kurs: {
						Double rate = credInfo.rate;
						valueStr = cleanNumber4zeros(rate) + " " + getString(R.string.rur_za)
								+ " " + currCurr;
						aq(container).id(R.id.text2).text(valueStr);
						// The rate row is hidden when the credit currency equals the rur string,
						// ignoring case, yet true is still returned because the value was bound.
						if (getString(R.string.rur).equalsIgnoreCase(currCurr)) {
							container.setVisibility(View.GONE);
						}
						return true;
					}
					case R.string.itogo_zachisl: {
						valueStr = cleanNumberDouble(credInfo.amountCred) + " "
								+ fragment.getCurrName(currCurr);
						aq(container).id(R.id.text2).text(valueStr);
						return true;
					}

					default:
						return false;
					}
				}
			};

			ParamsDocumentWidget pars = new ParamsDocumentWidget(Params.createDefaultParams());
			pars.setAnnotationClass(FormWidget.FormField2.class);
			pars.setNeedDelimiter(false);
			if (isTablet()) {
				pars.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
				pars.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
				pars.setLayoutType(Params.LayoutType.GRID);
				pars.setOrientation(Params.Orientation.HORIZONTAL);
			}

			// Unlike the debit form, this widget is built directly on credInfo and uses FormField2
			// with the custom binder.
			FormDocumentWidget view = new FormDocumentWidget(getActivity(), docPayInfo.credInfo,
					pars);
			view.setFormBinder(formBinder);
			aq.id(R.id.delimiter_linear2).visible();
			((LinearLayout) aq.find(R.id.linear2).getView()).addView(view);
			if (view.hasVisibleElement()) {
				aq.find(R.id.linear2).visible();
			}

		}
		// Always reports true, whether or not either block was present.
		return true;
	}
	
}
