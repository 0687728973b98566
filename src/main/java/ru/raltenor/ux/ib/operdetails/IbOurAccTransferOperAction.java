/*
 * Shows the details of an IbOurAccTransfer operation. mapViews reads the body as an
 * IbTranDetailsResponse and parses its nested doc as the transfer when present, or the whole body
 * when doc is null. Rows come from fields marked with FormWidget.FormField2 and are laid out as a
 * grid on tablets. The binder formats the amount and, on tablets, moves the two account rows into
 * tcOperDetailsTwoColumn. The widget then fills linear1Inner in place of linear2Inner.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbOurAccTransfer;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbOurAccTransferOperAction extends BaseOperAction{

	public IbOurAccTransferOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

	@Override
	public void mapViews(Serializable body) {
		IbTranDetailsResponse details = getGson().fromJson(getGson().toJson(body), IbTranDetailsResponse.class);
		IbOurAccTransfer doc;
		if(details.doc==null){
			doc = getGson().fromJson(getGson().toJson(body), IbOurAccTransfer.class);
		}else{
			doc = getGson().fromJson(getGson().toJson(details.doc), IbOurAccTransfer.class);
		}

		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		// FormField2, rather than FormField, selects which annotated fields of the document become
		// rows.
		params.setAnnotationClass(FormWidget.FormField2.class);
		params.setNeedDelimiter(false);

		if(getFragment().isTablet()){
			params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setNeedDelimiter(false);
			params.setTablet(getFragment().isTablet());
		}
		FormDocumentWidget widget = new FormDocumentWidget(getFragment().getActivity(), doc, params);

		widget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {

			@Override
			public boolean bindValue(View view, Object value, int resID) {
				IbOurAccTransfer doc = (IbOurAccTransfer) value;
				// curr stays empty when the document has no currency, so the amount is then shown
				// with no suffix.
				String curr = "";
				AQuery aq = aq(view);

				switch(resID){
				case R.string.summa_perevoda:
					if(doc.curr!=null)
						curr = " " + getFragment().getCurrName(doc.curr);
					String text = getFragment().cleanNumberDouble(doc.amount) + curr;
					aq.id(R.id.text2).text(text);

					// invisible() hides delimeter1 while keeping its space in the row.
					aq.id(R.id.delimeter1).invisible();
					return true;
				// These cases have no break. On a phone, na_schet falls through to so_scheta,
				// whose tablet check fails too, so control ends at return false for both rows.
				case R.string.na_schet:
				    if(getFragment().isTablet()) {
                        if(tcOperDetailsTwoColumn!=null){
                            tcOperDetailsTwoColumn.addTo(view, 30);
                        }
                        return true;
                    }
				case R.string.so_scheta:
                    if(getFragment().isTablet()) {
                        if(tcOperDetailsTwoColumn!=null) {
                            tcOperDetailsTwoColumn.addTo(view, 10);
                        }
                        return true;
				    }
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
