package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IncomeVal;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;

public class IncomeValOperAction extends BaseOperAction {

    public IncomeValOperAction(BaseFragment fragment, AQuery view, OperDetailsFragment.Params params) {
        super(fragment, view, params);
    }

    @Override
    public void mapViews(Serializable object) {
        String jsonValue = getGson().toJson(object);
        // Re-parsing the JSON gives a typed IncomeVal regardless of the concrete class passed in,
        // provided the field names line up.
        IncomeVal operInfo = getGson().fromJson(jsonValue, IncomeVal.class);

        ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
        params.setAnnotationClass(FormWidget.FormField.class);
        params.setNeedDelimiter(false);

        if (getFragment().isTablet()){
            params.setOrientation(Params.Orientation.HORIZONTAL);
            params.setLayoutType(Params.LayoutType.GRID);
            params.setTablet(true);
            params.setRowDelimiterId(R.layout.row_delimiter);

            // Delimiters are enabled here for all tablets and cleared again in the narrower
            // branch, so only the sw720 grid draws them.
            params.setNeedDelimiter(true);

            if (!isLayoutSw720()) {
                params.setNameValueLayoutId(R.layout.list_namevalue);
                params.setNeedDelimiter(false);
                params.setNumberOfColumns(1);
            } else {
                params.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
                params.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
                // Only sw720 layouts use the five-column grid together with the right-hand
                // delimiter view and important-delimiter display.
                params.setNumberOfColumns(5);
                params.setShowDelimiterImportant(true);
            }
        }

        FormDocumentWidget documentWidget = new FormDocumentWidget(getFragment().getActivity(), operInfo, params);
        documentWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
            @Override
            public boolean bindValue(View v, Object object, int nameRid) {

                IncomeVal operInfo = (IncomeVal) object;
                // The value view is looked up once per row and reused by every case except the
                // amount, which repeats the same lookup itself.
                AQuery controlText = BaseOperAction.aq(v).id(R.id.text2);

                switch (nameRid) {
                    case R.string.summa_operacii:
                        // Unlike the ruble screen, the currency name comes from the operation's
                        // own curr field, and the amount is cleaned as a string.
                        BaseOperAction.aq(v).id(R.id.text2).text(getFragment().cleanNumberString(operInfo.amount) + " " + getFragment().getCurrName(operInfo.curr));
                        return true;
                    case R.string.date:
                        controlText.text(DateUtils.convert(operInfo.operDate,DateUtils.TRANSACTIONDETAILS_FORMAT));
                        return true;
                    case R.string.vypisca_is_sistemy_swift:
                        String swiftLine = operInfo.swiftLine;

                        // '@' in the SWIFT statement marks a line break
                        if (swiftLine != null) {
                            swiftLine = swiftLine.replace('@', '\n');
                        } else {
                            // A missing SWIFT statement is shown as empty text; with the
                            // replacement above, "A@B" is displayed as two lines, "A" and "B".
                            swiftLine = "";
                        }

                        controlText.text(swiftLine);

                        return true;
                    case R.string.inforamciya_o_vladelce_scheta_spisaniya:
                        controlText.text(operInfo.accDebDesc);
                        return true;
                    case R.string.schet_spisaniya:
                        controlText.text(operInfo.accDeb);
                        return true;
                    case R.string.informaciya_o_vladelce_scheta_zachisleniya:
                        controlText.text(operInfo.accCredDesc);
                        return true;
                    case R.string.schet_zachisleniya:
                        controlText.text(operInfo.accCredit);
                        return true;
                    case R.string.opisanie_operacii:
                        controlText.text(operInfo.description);
                        return true;
                }
                // Labels not listed here return false, so this binder leaves those rows unfilled.
                return false;
            }
        });

        linear1Inner.addView(documentWidget);
        linear2Inner.setVisibility(View.GONE);

    }
}
