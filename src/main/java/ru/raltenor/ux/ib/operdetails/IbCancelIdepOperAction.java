/*
 * Shows an IbCancelIdep document through a FormDocumentWidget added to linear1Inner, with
 * linear2Inner hidden. mapViews reads the input directly as IbCancelIdep and picks widget params
 * by tablet and sw720 layout. It then installs a binder that sets only the id_vklada row's value,
 * from idepId.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbCancelIdep;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbCancelIdepOperAction extends BaseOperAction{

	public IbCancelIdepOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

	@Override
	public void mapViews(Serializable jsonObject){
		// The input is parsed straight into IbCancelIdep, with no doc wrapper to unwrap.
		String json = getGson().toJson(jsonObject);
		IbCancelIdep obj = getGson().fromJson(json, IbCancelIdep.class);

		// Phones keep the default params with no delimiters; only tablets switch to a horizontal
		// grid.
		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);

		if(getFragment().isTablet()){
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setTablet(true);
			params.setRowDelimiterId(R.layout.row_delimiter);
			params.setNeedDelimiter(true);

			// Tablets below sw720 use one list_namevalue column with delimiters turned back off.
			// Wider ones use five vertical columns with a right-hand delimiter.
			if(!isLayoutSw720()) {
				params.setNameValueLayoutId(R.layout.list_namevalue);
				params.setNeedDelimiter(false);
				params.setNumberOfColumns(1);
			} else {
				params.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
				params.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
				params.setNumberOfColumns(5);
				params.setShowDelimiterImportant(true);
			}
		}
		FormDocumentWidget form = new FormDocumentWidget(getFragment().getActivity(), obj, params);
		form.setFormBinder(new FormDocumentWidget.FormAnnotationBinder(){
			@Override
			public boolean bindValue(View v, Object object, int nameId) {
				IbCancelIdep data = (IbCancelIdep) object;
				// aqx points at the row's value view, text2, so the id_vklada case only replaces
				// the value text.
				AbstractAQuery<AQuery> aqx = aq(v).id(R.id.text2);
				switch (nameId) {
				case R.string.id_vklada:
					aqx.text(String.valueOf(data.idepId));
					break;
				}
				return false;
			}
		});
		linear1Inner.addView(form);
		// The form holds all the fields, so the second container is hidden.
		linear2Inner.setVisibility(View.GONE);
	}
}
