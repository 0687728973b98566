package ru.raltenor.ux.ib.operdetails;

import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbTypePay;
import ru.raltenor.io.resp.pay.doc.IbTypePayProp;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

/**
 * Shows a payment to a service provider (card pay): debit account, the payment's extra
 * parameters and the amount, from the FormField2 fields of IbTypePay.
 */
public class WwwCardPayOperAction extends BaseOperAction {

    public WwwCardPayOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
        super(fragment, aq, params);
    }

    @Override
    public void mapViews(Serializable data) {
        IbTypePay doc = getGson().fromJson(getGson().toJson(data), IbTypePay.class);

        // Without a receiver name in the screen params the header shows the document's one.
        if (TextUtils.isEmpty(params.recName) && !TextUtils.isEmpty(doc.recName)) {
            aq.id(R.id.textView_firstBlockHeader).visible().text(doc.recName);
        }

        ParamsDocumentWidget par = ParamsDocumentWidget.createDefaultParams();
        par.setAnnotationClass(FormWidget.FormField2.class);
        par.setNeedDelimiter(false);
        if (getFragment().isTablet()) {
            par.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            par.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            par.setOrientation(Params.Orientation.HORIZONTAL);
            par.setLayoutType(Params.LayoutType.GRID);
            par.setNeedDelimiter(false);
            par.setTablet(true);
        }

        FormDocumentWidget form = new FormDocumentWidget(getFragment().getActivity(), doc, par);
        form.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
            @Override
            public boolean bindValue(View row, Object value, int nameId) {
                IbTypePay pay = (IbTypePay) value;
                switch (nameId) {
                    case R.string.summa_zachislenia:
                        // Card payments are made in roubles.
                        aq(row).id(R.id.text2).text(getFragment().cleanNumberDouble(pay.amount) + " "
                                + getFragment().getCurrName(getFragment().getString(R.string.rur)));
                        return true;
                    case R.string.info_add:
                        // One "name: value" line per parameter; the row is hidden when there are none.
                        List<String> lines = new ArrayList<>();
                        if (pay.payProps != null) {
                            for (IbTypePayProp prop : pay.payProps) {
                                lines.add(TextUtils.isEmpty(prop.name) ? prop.value : prop.name + ": " + prop.value);
                            }
                        }
                        if (lines.isEmpty()) {
                            row.setVisibility(View.GONE);
                        } else {
                            aq(row).id(R.id.text2).text(TextUtils.join("\n", lines));
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        linear1Inner.addView(form);
        linear2Inner.setVisibility(View.GONE);
    }
}
