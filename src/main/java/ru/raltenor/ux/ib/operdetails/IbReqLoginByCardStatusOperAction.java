/*
 * Displays a request document as IbReqLoginByCardStatus on the operation details screen. It first
 * sets form layout parameters that depend on the device being a tablet and on the screen width. It
 * then binds the document into a FormDocumentWidget, which goes into the first container while the
 * second container is hidden. The binder writes custom text only for the status_blokirovki field.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbReqLoginByCardStatus;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbReqLoginByCardStatusOperAction
        extends BaseOperAction
{
	public IbReqLoginByCardStatusOperAction(BaseFragment f, AQuery aq, OperDetailsFragment.Params p)
	{
		super(f, aq, p);
	}

	@Override
	public void mapViews(final Serializable doc)
	{
		// The incoming object is written to JSON and parsed back as IbReqLoginByCardStatus, so any
		// object whose serialized field names match that class can be passed in.
		String jsonReq = getGson().toJson(doc);
		IbReqLoginByCardStatus typedDoc = getGson().fromJson(jsonReq, IbReqLoginByCardStatus.class);
		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);
		if (getFragment().isTablet())
		{
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setTablet(true);
			params.setRowDelimiterId(R.layout.row_delimiter);
			params.setNeedDelimiter(true);
			// Tablets narrower than the sw720 layout get a single column of list_namevalue rows,
			// with delimiters switched back off. Wider tablets get a five-column vertical grid
			// that has right-hand delimiters marked as important.
			if( !isLayoutSw720())
			{
				params.setNameValueLayoutId( R.layout.list_namevalue);
				params.setNeedDelimiter(false);
				params.setNumberOfColumns(1);
			}else
			{
				params.setNameValueLayoutId( R.layout.list_namevalue_vertical_oper );
				params.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
				params.setNumberOfColumns(5);
				params.setShowDelimiterImportant(true);
			}
		}

		// делаем биндинг доктайпа
		FormDocumentWidget widget = new FormDocumentWidget(getFragment().getActivity(), typedDoc, params);
		// The binder returns true only for the ids it fills itself and false for every other id.
		widget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder()
		{
			@Override
			public boolean bindValue(View fieldView, Object value, int localId)
			{
				// The value passed to bindValue is the whole document, not a single field value,
				// as the cast shows. The status number is printed as its int value, so any
				// fractional part is dropped.
				IbReqLoginByCardStatus doc = (IbReqLoginByCardStatus) value;
				AbstractAQuery<?> q = aq(fieldView).id( R.id.text2);// получить группу отображения конкретного поля
				switch (localId)
				{
					case R.string.status_blokirovki:
						q.text(String.valueOf(doc.status.intValue()));
						return true;
				}
				return false;
			}
		});
		linear1Inner.addView(widget);
		linear2Inner.setVisibility(View.GONE);
	}
}
