/*
 * Shows the details of a currency conversion operation. mapViews turns the received body into an
 * IbConvMdep, builds a FormDocumentWidget from it, and plugs in a binder that fills the value text
 * of each annotated row. On tablets the widget uses a grid of vertical name-value rows, and the
 * two account rows are handed to tcOperDetailsTwoColumn instead of staying in place. The finished
 * widget goes into linear1Inner, linear2Inner is hidden, and llTwoColumnLayout is shown when it is
 * not null.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbConvMdep;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbConvMdepOperAction extends BaseOperAction {

	public IbConvMdepOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

	@Override
	public void mapViews(Serializable body) {
		// The round trip through JSON turns any Serializable whose field names match into an
		// IbConvMdep, whatever its runtime class.
		String json = getGson().toJson(body);
		IbConvMdep doc = getGson().fromJson(json, IbConvMdep.class);

		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);

		// Phones keep the default parameters, apart from the annotation class and the disabled
		// delimiter.
		if (getFragment().isTablet()) {
			params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setNeedDelimiter(false);
			params.setTablet(true);
		}

		FormDocumentWidget widget = new FormDocumentWidget(getFragment().getActivity(), doc, params);
		widget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
			@Override
			public boolean bindValue(View view, Object value, int resID) {
				IbConvMdep doc = (IbConvMdep) value;
				AQuery aq = aq(view).id(R.id.text2);

				// Each case returns true once it has handled the row itself. Unlisted fields, and
				// the account rows on phones, return false.
				switch (resID) {
                case R.string.na_schet:
                    if (getFragment().isTablet()) {
                        if(tcOperDetailsTwoColumn!=null){
                            // na_schet is passed 30 and so_scheta 10. Both rows are still reported
                            // as handled when tcOperDetailsTwoColumn is null, in which case they
                            // are not placed anywhere.
                            tcOperDetailsTwoColumn.addTo(view, 30);
                        }
                        return true;
                    }
                    return false;
                case R.string.so_scheta:
                    if (getFragment().isTablet()) {
                        if(tcOperDetailsTwoColumn!=null) {
                            tcOperDetailsTwoColumn.addTo(view, 10);
                        }
                        return true;
                    }
                    return false;
		    	case R.string.summa_spisania:
		    		// The debit and credit amounts each carry their own currency name, so the two
		    		// rows can show different currencies for one conversion.
		    		aq.text(getFragment().cleanNumberDouble(doc.amountDeb) + " " + getFragment().getCurrName(doc.currencyDeb));
		    		return true;
		    	case R.string.summa_zachislenia:
		    		aq.text(getFragment().cleanNumberDouble(doc.amountCred) + " " + getFragment().getCurrName(doc.currencyCred));
		    		return true;
		    	case R.string.kurs:
		    		aq.text(String.valueOf(doc.changeRate));
		    		return true;
		    	case R.string.valuta_spisania:
		    		aq.text(doc.currencyDeb);
		    		return true;
		    	case R.string.valuta_zachislenia:
		    		aq.text(doc.currencyCred);
		    		return true;
		    	case R.string.starshaya_summa_operacii:
		    		aq.text(getFragment().cleanNumberString(doc.mainAmount));
		    		return true;
		    	case R.string.starshaya_valuta_operacii:
		    		aq.text(doc.upperCurrency);
		    		return true;
		    	}

				return false;
			}
		});

		linear1Inner.addView(widget);

		linear2Inner.setVisibility(View.GONE);
        // llTwoColumnLayout may be null, so it is only made visible when it exists.
        if(llTwoColumnLayout!=null)
		llTwoColumnLayout.setVisibility(View.VISIBLE);
	}
}
