package ru.raltenor.ux.ib.operdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.MemoOrder;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;
import ru.raltenor.ux.ib.pay.opers.TwoColumnsWidget;

public class MemoOperAction extends BaseOperAction
{
	public MemoOperAction(BaseFragment fragment, AQuery view, OperDetailsFragment.Params params) {
		super(fragment, view, params);
	}

	@Override
	public void mapViews(Serializable object) {
		String jsonValue = getGson().toJson(object);
		MemoOrder operInfo = getGson().fromJson(jsonValue, MemoOrder.class);

		ParamsDocumentWidget paramsTemp = ParamsDocumentWidget.createDefaultParams();
		paramsTemp.setAnnotationClass(FormWidget.FormField.class);
		paramsTemp.setNeedDelimiter(false);
		paramsTemp.setNullAccepted(false);

		if (getFragment().isTablet()){
			paramsTemp.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			paramsTemp.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			paramsTemp.setOrientation(Params.Orientation.HORIZONTAL);
			paramsTemp.setLayoutType(Params.LayoutType.GRID);

			paramsTemp.setNeedDelimiter(false);
			paramsTemp.setNullAccepted(false);
			paramsTemp.setTablet(getFragment().isTablet());

		}

		// The anonymous binder reads the name-value layout id from this final reference when it
		// builds the debit account row.
		final ParamsDocumentWidget params = paramsTemp;


		FormDocumentWidget documentWidget = new FormDocumentWidget(getFragment().getActivity(), operInfo, params);
		documentWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
			@Override
			public boolean bindValue(View v, Object object, int nameRid) {

				MemoOrder operInfo = (MemoOrder) object;
				switch (nameRid) {
				case R.string.summa_zachislenia:
					// Unlike the income screens, the amount is shown without a currency name.
					BaseOperAction.aq(v).id(R.id.text2).text(getFragment().cleanNumberDouble(operInfo.amount));
					return true;
				case R.string.data_zachisleniya:
					final AQuery viewQuery = BaseOperAction.aq(v);

					viewQuery.
                            id(R.id.text2).text(DateUtils.convert(operInfo.operDate, "dd.MM.yy"));

					// The delimiter view inside the date row is made invisible but still keeps its
					// space.
					viewQuery.id(R.id.delimeter1).invisible();

					return true;
				case R.string.na_schet:
				case R.string.schet_zachisleniya:
					// On phones the account row is left to the form, because the two-column area
					// is only filled on tablets.
					if (!getFragment().isTablet()) return false;

					// on tablets the account is moved into the two-column area
					AccountChooseWidget accountWidget = (AccountChooseWidget)
							LayoutInflater.from(getFragment().getActivity()).inflate(R.layout.list_account_widget, null);

					// Both credit labels show the accCred account; passing nameRid to setTextTop
					// keeps whichever of the two labels matched.
					accountWidget.setAccount(operInfo.accCred);

					accountWidget.setTextTop(nameRid);
					accountWidget.setEnabled(false);
					accountWidget.setShowAvailableSum(false);
					accountWidget.setShowTopDelimiter(false);
					accountWidget.setShowBottomDelimiter(false);

					if (tcOperDetailsTwoColumn != null) tcOperDetailsTwoColumn.addTo(accountWidget, 30);
					// The original form row is hidden so the account does not appear twice.
					BaseOperAction.aq(v).gone();
					return true;
				case R.string.schet_spisaniya:
				case R.string.so_scheta:
					if (!getFragment().isTablet()) return false;

					LayoutInflater inflater = LayoutInflater.from(getFragment().getActivity());
					// The debit account row is built from the same name-value layout the form uses
					// on tablets, with the label and the accDeb account filled in directly.
					View layout = inflater.inflate(params.getNameValueLayoutId(), null);
					BaseOperAction.aq(layout).id(R.id.text1).text(nameRid);
					BaseOperAction.aq(layout).id(R.id.text2).text(operInfo.accDeb);
					if (tcOperDetailsTwoColumn != null) tcOperDetailsTwoColumn.addTo(layout, 10);
					BaseOperAction.aq(v).gone();
					return true;
				}
				return false;
			}
		});

		linear1Inner.addView(documentWidget);
		linear2Inner.setVisibility(View.GONE);
		// The two-column area is shown whenever it exists, even on phones where nothing is added
		// to it.
		if (llTwoColumnLayout != null) llTwoColumnLayout.setVisibility(View.VISIBLE);

	}
}
