/*
 * Shows the details of an internal ruble transfer. mapViews accepts two response shapes: the body
 * is first read as an IbTranDetailsResponse, and if it carries a nested doc, that object is parsed
 * as the IbInsidePayRub; otherwise the whole body is. createWidgetParams supplies the layout
 * settings, and RubAnnotationBinder fills or hides each row, handing the two account rows to
 * tcOperDetailsTwoColumn off phones. The widget is placed in linear1Inner, linear2Inner is hidden,
 * and llTwoColumnLayout is shown when not null.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbInsidePayRub;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class IbInsidePayRubOperAction extends BaseOperAction {

	public IbInsidePayRubOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}


    /**
     * Phones get the defaults with only the annotation class and delimiter set. Every other device
     * gets the grid of vertical name-value rows, with the tablet flag taken from isTablet().
     */
    public final ParamsDocumentWidget createWidgetParams(){
        ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
        params.setAnnotationClass(FormWidget.FormField.class);
        params.setNeedDelimiter(false);
        if(getFragment().isPhone())
            return params;
        params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
        params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
        params.setOrientation(Params.Orientation.HORIZONTAL);
        params.setLayoutType(Params.LayoutType.GRID);
        params.setNeedDelimiter(false);
        params.setTablet(getFragment().isTablet());
        return params;
    }

	@Override
	public void mapViews(Serializable body) {
		IbTranDetailsResponse details = getGson().fromJson(getGson().toJson(body), IbTranDetailsResponse.class);

		IbInsidePayRub doc;
		if(details.doc==null){
			String json = getGson().toJson(body);
			doc = getGson().fromJson(json, IbInsidePayRub.class);        //это старая версия ответа
		}else{
			String json = getGson().toJson(details.doc);
			doc = getGson().fromJson(json, IbInsidePayRub.class);        //ответ от нового сервиса
		}

		FormDocumentWidget widget = new FormDocumentWidget(getFragment().getActivity(), doc, createWidgetParams());
		// accCred is cleared only after the widget has been constructed from doc, not before.
		doc.accCred = null;
		widget.setFormBinder(new RubAnnotationBinder());

		linear1Inner.addView(widget);

		linear2Inner.setVisibility(View.GONE);
        if(llTwoColumnLayout!=null)
		llTwoColumnLayout.setVisibility(View.VISIBLE);
	}

	public class RubAnnotationBinder extends FormDocumentWidget.FormAnnotationBinder{
		@Override
		public boolean bindValue(View view, Object value, int resID) {
			// doc stays null when value is not an IbInsidePayRub. The amount and debit account
			// cases read its fields.
			IbInsidePayRub doc = null;
			if(value instanceof IbInsidePayRub)
				doc = (IbInsidePayRub)value;

			switch(resID){
			case R.string.inn: //Hide INN
			case R.string.kpp: //Hide KPP
				view.setVisibility(View.GONE);
				return true;
			case R.string.summa_perevoda:
				// The currency name is always looked up for RUR, not taken from a field of the
				// document.
				aq(view).id(R.id.text2).text(getFragment().cleanNumberDouble(doc.amountDeb) + " " + getFragment().getCurrName("RUR"));
				return true;
			case R.string.schet_zachisleniya:
                // For an AccountChooseWidget row, the caption is set and automatic account
                // selection is switched off.
                if(view instanceof AccountChooseWidget){
                    AccountChooseWidget c = (AccountChooseWidget)view;
                    c.setTextTop(R.string.schet_zachisleniya);
                    c.setAutoSelectAccount(AccountChooseWidget.AutoSelect.NONE);
                }
				// Any device that is not a phone takes the two-column path, passing 30. The row is
				// reported as handled even when tcOperDetailsTwoColumn is null.
				if(getFragment().isPhone())
					return false;
			    else {
                    if(tcOperDetailsTwoColumn!=null)
                    tcOperDetailsTwoColumn.addTo(view, 30);
                    return true;
                }
			case R.string.schet_spisaniya:
				// The debit account text is set on every device. Only tablets then move the row to
				// the two-column container, passing 10.
				aq(view).id(R.id.text2).text(doc.accDeb);
				if(getFragment().isTablet()){
                    if(tcOperDetailsTwoColumn!=null)
                    tcOperDetailsTwoColumn.addTo(view, 10);
					return true;
				}
				return false;
			}

			return false;
		}
	}

}
