/*
 * Shows an IbRefuelIdep document as an annotated form. The incoming object is converted through a
 * Gson JSON round trip and laid out with parameters chosen for the screen. The form is added to
 * linear1Inner while linear2Inner is hidden, and the binder overrides only two rows.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbRefuelIdep;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbRefuelIdepOperAction extends BaseOperAction {

    public IbRefuelIdepOperAction(BaseFragment f, AQuery aq, OperDetailsFragment.Params params) {
        super(f, aq, params);
    }

    @Override
    public void mapViews(Serializable oper) {
        String data = getGson().toJson(oper);
        IbRefuelIdep doc = getGson().fromJson(data, IbRefuelIdep.class);
        ParamsDocumentWidget par = ParamsDocumentWidget.createDefaultParams();
        par.setAnnotationClass(FormWidget.FormField.class);
        par.setNeedDelimiter(false);
        // Phones keep the default list without delimiters. Below the sw720 layout a tablet gets
        // one column of list_namevalue rows without delimiters. From sw720 up it gets five columns
        // of vertical cells, with the right delimiter shown as important.
        if (getFragment().isTablet()) {
            par.setOrientation(Params.Orientation.HORIZONTAL);
            par.setLayoutType(Params.LayoutType.GRID);
            par.setTablet(true);
            par.setRowDelimiterId(R.layout.row_delimiter);
            par.setNeedDelimiter(true);
            if (!isLayoutSw720()) {
                par.setNameValueLayoutId(R.layout.list_namevalue);
                par.setNeedDelimiter(false);
                par.setNumberOfColumns(1);
            } else {
                par.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
                par.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
                par.setNumberOfColumns(5);
                par.setShowDelimiterImportant(true);
            }
        }

        FormDocumentWidget form = new FormDocumentWidget(getFragment().getActivity(), doc, par);
        form.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {

            @Override
            public boolean bindValue(View rowRoot, Object rowObj, int expressionId) {
                IbRefuelIdep obj = (IbRefuelIdep) rowObj;

                AQuery aqTxt2 = aq(rowRoot).id(R.id.text2);
                // The amount goes through cleanNumberDouble and the debit account is shown as
                // received; every other row returns false.
                switch (expressionId) {
                    case R.string.summa_zachislenia:
                        aqTxt2.text(getFragment().cleanNumberDouble(obj.amount));
                        return true;
                    case R.string.schet_spisaniya:
                        aqTxt2.text(obj.accDeb);
                        return true;
                }

                return false;
            }

        });

        linear1Inner.addView(form);

        linear2Inner.setVisibility(View.GONE);
    }

}
