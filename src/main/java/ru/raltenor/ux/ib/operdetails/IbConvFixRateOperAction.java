/*
 * Shows an IbConvFixRate document through a FormDocumentWidget in linear1Inner, with linear2Inner
 * hidden and the two-column layout shown. mapViews accepts either a response with a doc or the
 * bare document. RateAnnotationBinder formats the debit and credit amounts with currency, writes
 * the rate line and hides an empty commission row. On tablets it moves the two account rows into
 * tcOperDetailsTwoColumn at indexes 10 and 30. The small delegating methods below let the binder
 * reach the fragment's formatting helpers.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbConvFixRate;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbConvFixRateOperAction extends BaseOperAction {

	public IbConvFixRateOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

    /**
     * Forwards to the fragment's getString so the binder can fill the x_x_za_x format.
     */
    public String getString(int resId, Object... formatArgs) {
        return getFragment().getString(resId, formatArgs);
    }

    /**
     * Used only for the rate, which goes through the fragment's four-zero formatting rather than
     * the plain amount formatting.
     */
    public final String formatNumber4Zeros(Double value) {
        return getFragment().cleanNumber4zeros(value);
    }

    public final String formatNumber(Double value) {
        return getFragment().cleanNumberDouble(value);
    }

    public final boolean isPhone() {
        return getFragment().isPhone();
    }

    public final String getCurrencyName(String currencyCode) {
        return getFragment().getCurrName(currencyCode);
    }

	@Override
	public void mapViews(Serializable jsonObject) {
		String json = getGson().toJson(jsonObject);
		IbConvFixRate data = null;
        IbTranDetailsResponse obj = getGson().fromJson(json, IbTranDetailsResponse.class);
		// When the parsed response has no doc, the input itself is read as IbConvFixRate, so both
		// wrapped and bare payloads work.
		if (obj.doc == null)
			data = getGson().fromJson(getGson().toJson(jsonObject), IbConvFixRate.class);
		else
			data = getGson().fromJson(getGson().toJson(obj.doc), IbConvFixRate.class);

		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);

		// Phones keep the default params; tablets use the confirm-style vertical rows in a
		// horizontal grid.
		if (getFragment().isTablet()) {
			params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setNeedDelimiter(false);
			params.setTablet(true);
		}

		FormDocumentWidget form = new FormDocumentWidget(getFragment().getActivity(), data, params);
		form.setFormBinder(new RateAnnotationBinder());
		linear1Inner.addView(form);
		linear2Inner.setVisibility(View.GONE);
		if (llTwoColumnLayout != null)
			llTwoColumnLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Being an inner class, the binder reads tcOperDetailsTwoColumn and the outer helper methods
	 * directly.
	 */
	public class RateAnnotationBinder extends FormDocumentWidget.FormAnnotationBinder {

		@Override
		public boolean bindValue(View v, Object object, int nameId) {
			IbConvFixRate data = (IbConvFixRate) object;
			switch (nameId) {
			case R.string.summa_spisania:
				setAmountText(v, data.amountDeb, data.currDeb);
				return true;
			case R.string.kurs:
				// The rate text fills x_x_za_x with curs formatted to four zeros, the lower
				// currency and upperCurr. The delimiter is made invisible, which keeps its space,
				// unlike GONE.
				String rate = getString(R.string.x_x_za_x, formatNumber4Zeros(data.curs), data.getLowerCurr(), data.upperCurr);
				aq(v).id(R.id.text2).text(rate).id(R.id.delimeter1).invisible();
				return true;
			case R.string.summa_zachislenia:
				setAmountText(v, data.amountCred, data.currCred);
				return true;
			case R.string.komissiya:
				// The result of goneIfEmpty is returned as the row's binding result.
				return goneIfEmpty(v, data.commDeb);
			case R.string.so_scheta:
				// On phones, false leaves the account row to the widget's default binding;
				// elsewhere it is moved to the two-column container and true is returned.
				if (isPhone())
					return false;
				addToColumn(v, 10);
				return true;
			case R.string.na_schet:
				if (isPhone())
					return false;
				addToColumn(v, 30);
				return true;
			default:
				return false;
			}
		}

		/**
		 * Without a two-column container the view is not placed anywhere, though the caller still
		 * returns true.
		 */
		public final void addToColumn(View v, int index) {
			if (tcOperDetailsTwoColumn != null)
				tcOperDetailsTwoColumn.addTo(v, index);
		}

		public final void setAmountText(View view, Double value, String currencyCode) {
			String amount = formatAmountWithCurrency(value, currencyCode);
			aq(view).id(R.id.text2).text(amount);
		}

        /**
         * The amount is the fragment's cleaned number, a space, then the currency name for the
         * given code.
         */
        public final String formatAmountWithCurrency(Double value, String currencyCode) {
            return formatNumber(value) + " " + getCurrencyName(currencyCode);
        }
	}
}
