/*
 * Shows an IbCancelMdep document through a FormDocumentWidget added to linear1Inner, with
 * linear2Inner hidden. mapViews parses the input directly as IbCancelMdep and picks grid params
 * when running on a tablet. The binder writes multId into the id_vklada row.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbCancelMdep;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbCancelMdepOperAction extends BaseOperAction{

	public IbCancelMdepOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

	@Override
	public void mapViews(Serializable jsonObject){
		// No doc unwrapping here: the whole input object is the document.
		String json = getGson().toJson(jsonObject);
		IbCancelMdep obj = getGson().fromJson(json, IbCancelMdep.class);

		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);

		// Only tablets change the defaults: a horizontal grid with row delimiters, narrowed by the
		// sw720 check below.
		if(getFragment().isTablet()){
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setTablet(true);
			params.setRowDelimiterId(R.layout.row_delimiter);
			params.setNeedDelimiter(true);

			// Below sw720 the grid collapses to one list_namevalue column without delimiters. At
			// sw720 and above it has five list_namevalue_vertical_oper columns with important
			// delimiters shown.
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
				IbCancelMdep data = (IbCancelMdep) object;
				// The value view text2 is looked up once per bound row, whichever nameId it has.
				AbstractAQuery<AQuery> aqx = aq(v).id(R.id.text2);
				switch (nameId) {
				case R.string.id_vklada:
					// String.valueOf shows multId as text, and gives "null" if it is an unset
					// object value.
					aqx.text(String.valueOf(data.multId));
					break;
				}
				return false;
			}
		});
		linear1Inner.addView(form);
		linear2Inner.setVisibility(View.GONE);
	}
}
