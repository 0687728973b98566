/*
 * Shows the details of an incoming ruble transfer. mapViews converts the generic operation object
 * into IncomeRub through a Gson round trip. It then builds FormDocumentWidget layout parameters
 * that depend on whether the screen is a phone, a narrower tablet or an sw720 tablet. A binder
 * formats the date, document number and amount itself. The finished form goes into the inherited
 * first container and the second container is hidden.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IncomeRub;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;

public class IncomeRubOperAction extends BaseOperAction {

    public IncomeRubOperAction(BaseFragment fragment, AQuery view, OperDetailsFragment.Params params) {
        super(fragment, view, params);
    }

    @Override
    public void mapViews(Serializable object) {
        // Serializing and parsing again turns the object into an IncomeRub whatever its runtime
        // class, as long as its JSON field names match.
        String jsonValue = getGson().toJson(object);
        IncomeRub operInfo = getGson().fromJson(jsonValue, IncomeRub.class);

        ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
        params.setAnnotationClass(FormWidget.FormField.class);
        params.setNeedDelimiter(false);

        if (getFragment().isTablet()){
            params.setOrientation(Params.Orientation.HORIZONTAL);
            params.setLayoutType(Params.LayoutType.GRID);
            params.setTablet(true);
            params.setRowDelimiterId(R.layout.row_delimiter);

            // Delimiters are switched on for every tablet, but the narrower tablet branch below
            // turns them off again, so only sw720 layouts keep them.
            params.setNeedDelimiter(true);

            if (!isLayoutSw720()) {
                params.setNameValueLayoutId(R.layout.list_namevalue);
                params.setNeedDelimiter(false);
                params.setNumberOfColumns(1);
            } else {
                params.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
                params.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
                // sw720 tablets lay the fields out as a five-column grid; narrower tablets get a
                // single column instead.
                params.setNumberOfColumns(5);
                params.setShowDelimiterImportant(true);
            }
        }

        FormDocumentWidget documentWidget = new FormDocumentWidget(getFragment().getActivity(), operInfo, params);
        documentWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
            @Override
            public boolean bindValue(View v, Object object, int nameRid) {

                IncomeRub operInfo = (IncomeRub) object;
                switch (nameRid) {
                    case R.string.data_zachisleniya:
                        String dateFormatted = DateUtils.convert(operInfo.docDate, DateUtils.DDMMYY_FORMAT);
                        BaseOperAction.aq(v).id(R.id.text2).text(dateFormatted);
                        return true;
                    case R.string.nomer_documenta:
                        BaseOperAction.aq(v).id(R.id.text2).text(operInfo.docNum);
                        return true;
                    case R.string.summa_zachislenia:
                        // The currency name is always looked up for "RUR", so the amount is
                        // labelled as rubles whatever the document holds.
                        BaseOperAction.aq(v).id(R.id.text2).text(getFragment().cleanNumberDouble(operInfo.amountDeb) + " " + getFragment().getCurrName("RUR"));
                        return true;
                }
                // Any label not handled above returns false, meaning this binder did not fill that
                // row.
                return false;
            }
        });

        linear1Inner.addView(documentWidget);
        linear2Inner.setVisibility(View.GONE);

    }
}
