/*
 * Shows an IbRequestCardLiMModify document as an annotated form. The object is converted through a
 * Gson JSON round trip and laid out with screen-dependent parameters. The form is added to
 * linear1Inner and linear2Inner is hidden. The binder fills the limit id, the requested limit and
 * the user comment.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.View;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbRequestCardLiMModify;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbReqCardLimModifyOperAction extends BaseOperAction {

    public IbReqCardLimModifyOperAction(BaseFragment f, AQuery aq, OperDetailsFragment.Params params) {
        super(f, aq, params);
    }

    @Override
    public void mapViews(Serializable oper) {
        String data = getGson().toJson(oper);
        IbRequestCardLiMModify doc = getGson().fromJson(data, IbRequestCardLiMModify.class);
        ParamsDocumentWidget par = ParamsDocumentWidget.createDefaultParams();
        par.setAnnotationClass(FormWidget.FormField.class);
        par.setNeedDelimiter(false);

        // Phones keep the default list without delimiters. Below the sw720 layout a tablet gets a
        // single column of list_namevalue rows without delimiters. From sw720 up it gets five
        // columns of vertical cells with an important right delimiter.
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
                IbRequestCardLiMModify obj = (IbRequestCardLiMModify) rowObj;
                AQuery aqTxt2 = aq(rowRoot).id(R.id.text2);
                // The limit id becomes text through String.valueOf, the requested limit goes
                // through cleanNumberDouble, and the comment is shown as is. Any other row returns
                // false.
                switch (expressionId) {

                    case R.string.id_limita:
                        aqTxt2.text(String.valueOf(obj.limitId));
                        return true;

                    case R.string.zhelaemiy_limit:
                        aqTxt2.text(getFragment().cleanNumberDouble(obj.reqLimit));
                        return true;

                    case R.string.komentariy_polzovatelya:
                        aqTxt2.text(obj.description);
                        return true;
                }

                return false;
            }

        });

        linear1Inner.addView(form);

        linear2Inner.setVisibility(View.GONE);
    }

}
