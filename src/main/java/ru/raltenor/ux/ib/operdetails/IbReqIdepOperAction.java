/*
 * Shows an IbRequestIdep document as an annotated form. The object is converted through a Gson
 * JSON round trip, and the binder formats the amount, the accounts and the term in days. On
 * tablets the two account rows go into the two-column layout, which is made visible at the end of
 * mapViews.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbRequestIdep;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbReqIdepOperAction extends BaseOperAction {

    public IbReqIdepOperAction(BaseFragment f, AQuery aq, OperDetailsFragment.Params params) {
        super(f, aq, params);
    }

    @Override
    public void mapViews(Serializable oper) {
        String data = getGson().toJson(oper);
        IbRequestIdep doc = getGson().fromJson(data, IbRequestIdep.class);
        ParamsDocumentWidget par = ParamsDocumentWidget.createDefaultParams();
        par.setAnnotationClass(FormWidget.FormField.class);

        par.setNeedDelimiter(false);
        // Only tablets get the grid of vertical name-value cells; every other screen keeps the
        // defaults. setTablet receives isTablet(), which is always true inside this branch.
        if (getFragment().isTablet()) {
            par.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            par.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            par.setOrientation(Params.Orientation.HORIZONTAL);
            par.setLayoutType(Params.LayoutType.GRID);
            par.setTablet(getFragment().isTablet());
            par.setNeedDelimiter(false);
        }

        FormDocumentWidget form = new FormDocumentWidget(getFragment().getActivity(), doc, par);
        form.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {

            @Override
            public boolean bindValue(View rowRoot, Object rowObj, int expressionId) {
                IbRequestIdep obj = (IbRequestIdep) rowObj;
                switch (expressionId) {

                    case R.string.nachalnaya_summa:
                        aq(rowRoot).id(R.id.text2).text(
                                getFragment().cleanNumberDouble(obj.amount));
                        return true;
                        
                    case R.string.schet_spisaniya_nachalnoy_summy_vklada:
                        aq(rowRoot).id(R.id.text2).text(obj.accDeb);
                        return true;

                    case R.string.schet_na_kotoriy_budut_zachisliatsia_protsenti:
                        aq(rowRoot).id(R.id.text2).text(obj.accPrc);
                        return true;

                    case R.string.srok_deystviya_vklada:
                        // getQuantityString picks the R.plurals.x_dney form that suits n under the
                        // current locale's rules and substitutes n, so values such as 1 and 5 can
                        // get different word forms.
                        int n = obj.period.intValue();
                        String text = getFragment().getResources().getQuantityString(R.plurals.x_dney, n, n);
                        aq(rowRoot).id(R.id.text2).text(text);
                        return true;
                        
                    case R.string.schet_spisaniya:
                        // On tablets the debit row is stretched, centred vertically and given to
                        // the two-column container with 10, and it is reported as handled even if
                        // that container is null. Other screens return false and get no special
                        // layout.
                        if (getFragment().isTablet()) {
                            // Stretch the row and center it vertically in the two-columns layout
                            LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            row.gravity = Gravity.CENTER_VERTICAL;
                            rowRoot.setLayoutParams(row);

                            if (tcOperDetailsTwoColumn != null) {
                                tcOperDetailsTwoColumn.addTo(rowRoot, 10);
                            }
                            return true;
                        }
                        return false;

                    case R.string.schet_zachisleniya_procentov:
                        // On tablets the interest account row goes to the two-column container
                        // with 30, without the layout params set on the debit row.
                        if (getFragment().isTablet()) {

                            if (tcOperDetailsTwoColumn != null) {
                                tcOperDetailsTwoColumn.addTo(rowRoot, 30);
                            }
                            return true;
                        }
                        return false;
                }

                return false;
            }

        });

        linear1Inner.addView(form);
        linear2Inner.setVisibility(View.GONE);

        // Make two-columns layout visible if exists
        if (llTwoColumnLayout != null) {
            llTwoColumnLayout.setVisibility(View.VISIBLE);
        }
    }

}
