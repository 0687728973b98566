/*
 * Shows the details of a cash operation. mapViews turns the incoming data into a CashOper by
 * serializing it to JSON with getGson and parsing that JSON back, so any object whose JSON field
 * names match CashOper can be passed. The first braced block builds a FormDocumentWidget with
 * FormField rows and a binder that fills the credit date, the debiting office and the credited
 * amount, then adds it to linear1Inner. The second block hides linear2Inner.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.CashOper;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;

public class CashOperAction extends BaseOperAction {

    public CashOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
        super(fragment, aq, params);
    }


    @Override
    public void mapViews(Serializable data) {

        // Fields absent from the source JSON keep their CashOper defaults.
        CashOper oper = getGson().fromJson(getGson().toJson(data), CashOper.class);

        {
            ParamsDocumentWidget paramsDocumentWidget = ParamsDocumentWidget.createDefaultParams();
            paramsDocumentWidget.setAnnotationClass(FormWidget.FormField.class);
            // Delimiters end up on only for sw720 tablets: this false is overridden by the tablet
            // branch and set to false again for narrower tablets.
            paramsDocumentWidget.setNeedDelimiter(false);
            if (getFragment().isTablet()) {
                paramsDocumentWidget.setOrientation(Params.Orientation.HORIZONTAL);
                paramsDocumentWidget.setLayoutType(Params.LayoutType.GRID);
                paramsDocumentWidget.setTablet(true);
                paramsDocumentWidget.setRowDelimiterId(R.layout.row_delimiter);
                paramsDocumentWidget.setNeedDelimiter(true);
                if (!isLayoutSw720()) {
                    paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue);
                    paramsDocumentWidget.setNeedDelimiter(false);
                    paramsDocumentWidget.setNumberOfColumns(1);
                } else {
                    paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
                    paramsDocumentWidget.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
                    paramsDocumentWidget.setNumberOfColumns(5);
                    paramsDocumentWidget.setShowDelimiterImportant(true);
                }
            }

            FormDocumentWidget formDocumentWidget = new FormDocumentWidget(getFragment().getActivity(), oper, paramsDocumentWidget);
            formDocumentWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
                @Override
                public boolean bindValue(View row, Object dataItem, int stringId) {
                    CashOper doc = (CashOper) dataItem;
                    String value = null;
                    switch (stringId) {
                        case R.string.data_zachisleniya:
                            // The credit date uses a fixed pattern of day, month and two-digit
                            // year, separated by dots.
                            value = DateUtils.convert(doc.operDate, "dd.MM.yy");
                            break;
                        case R.string.office_spisaniya:
                            // The office row sets its text and hides delimeter1 with invisible,
                            // which keeps the delimiter's space in the row. It then returns true,
                            // so the shared setText below is not reached.
                            aq(row).id(R.id.text2).text(doc.accDebOffice).id(R.id.delimeter1).invisible();
                            return true;
                        case R.string.summa_zachislenia:
                            // The credited amount is shown without a currency name, unlike the
                            // amount rows in CardTransactionOperAction.
                            aq(row).id(R.id.text2).text(getFragment().cleanNumberDouble(doc.amount));
                            return true;
                        // Rows with any other id are reported as unhandled by returning false.
                        default:
                            return false;
                    }

                    aq(row).id(R.id.text2).text(value);
                    return true;
                }
            });

            linear1Inner.addView(formDocumentWidget);
        }
        {
            // The second block is hidden before anything else is set up here, so nothing shows in
            // linear2Inner for a cash operation.
            linear2Inner.setVisibility(View.GONE);

            ParamsDocumentWidget paramsDocumentWidget = ParamsDocumentWidget.createDefaultParams();
            paramsDocumentWidget.setAnnotationClass(FormWidget.FormField4.class);
            if (getFragment().isTablet()) {
                paramsDocumentWidget.setOrientation(Params.Orientation.HORIZONTAL);
                paramsDocumentWidget.setLayoutType(Params.LayoutType.GRID);
                paramsDocumentWidget.setTablet(true);
                paramsDocumentWidget.setRowDelimiterId(R.layout.row_delimiter);
                paramsDocumentWidget.setNeedDelimiter(true);
                if (!isLayoutSw720()) {
                    paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue);
                    paramsDocumentWidget.setNeedDelimiter(false);
                    paramsDocumentWidget.setNumberOfColumns(1);
                } else {
                    paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
                    paramsDocumentWidget.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
                    paramsDocumentWidget.setNumberOfColumns(4);
                    paramsDocumentWidget.setShowDelimiterImportant(true);
                }
            }
        }
    }
}
