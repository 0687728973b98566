/*
 * Default confirmation behaviour, supplied to the confirmation screen through
 * BaseConfirmationAction. completeDocPayInfo builds the debit-details form through
 * ConfirmationFormWidgetUtils and inserts it at the top of linear2. completeForm(String[]) fills a
 * four-row header from tops and inserts it at the top of linear1. Each container is made visible
 * only when its content has something to show. On a successful send, the listener from
 * onSuccessListener opens operation details, in place of this fragment on tablets or as a new
 * activity on phones.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

public class DefaultConfirmationAction extends BaseConfirmationAction {


    public DefaultConfirmationAction(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }

    @Override
    public void completeForm(String document, DocPrepareResponse data, String json_document) {
    }

    /**
     * Returns true in every case. A null docInfo simply adds nothing.
     */
    @Override
    public boolean completeDocPayInfo(final DocPayInfo docInfo) {
        if (docInfo != null) {

            // The params start from the defaults, use FormField as the annotation class and turn
            // delimiters off.
            ParamsDocumentWidget paramsDocument = new ParamsDocumentWidget(Params.createDefaultParams());
            paramsDocument.setAnnotationClass(FormWidget.FormField.class);
            paramsDocument.setNeedDelimiter(false);

            // Tablets get a horizontal grid with the confirm-specific row layout and row
            // delimiter.
            if (isTablet()) {
                paramsDocument.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
                paramsDocument.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
                paramsDocument.setOrientation(Params.Orientation.HORIZONTAL);
                paramsDocument.setLayoutType(Params.LayoutType.GRID);
                paramsDocument.setTablet(getFragment().isTablet());
            }

            FormWidget formWidget = ConfirmationFormWidgetUtils.createFormWidget(getFragment(), docInfo, paramsDocument);

            aq.id(R.id.delimiter_linear2).visible();
            if (isTablet()) {
                aq.id(R.id.delimiter_linear1).visible();
            }
            ((LinearLayout) aq.find(R.id.linear2).getView()).addView(formWidget, 0);
            // delimiter_linear2 is shown regardless, but linear2 itself is shown only if the
            // binder left at least one row visible.
            if (formWidget.hasVisibleElement()) {
                aq.find(R.id.linear2).visible();
            }


        }
        return true;
    }

    /**
     * Inflates a new four-field view on each call and adds it at index 0 of linear1, but only when
     * fillTextViewe4Fields reports that some row was filled.
     */
    public void completeForm(String[] tops) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.text_view_4_fields, null);
        int colorId = getResources().getColor(R.color.grey_80);
        if (isTablet()) {
            // On tablets, the new view's bottom delimiter is shown when linear1 already has
            // children, which separates it from them.
            if (((LinearLayout) aq.find(R.id.linear1).getView()).getChildCount() > 0) {
                BaseConfirmationAction.aq(view).find(R.id.hp_botomDelimiter_ex).visible();
            }
        }
        if (fillTextViewe4Fields((LinearLayout) view, tops, colorId)) {
            ((LinearLayout) aq.find(R.id.linear1).getView()).addView(view, 0);
            aq.find(R.id.linear1).visible();
        }
    }

    /**
     * Uses black for the key labels.
     */
    public static boolean fillTextViewe4Fields(LinearLayout view, String[] tops) {
        return fillTextViewe4Fields(view, tops, Color.BLACK);
    }

    /**
     * Requires exactly four entries, and any other length or a null array returns false without
     * changes. Entries map in order to the labels srok_vklada, stavka_po_vkladu, procenty and
     * summa_vklada, and a null entry hides that row's parent. For example, {"12", null, null,
     * "1000"} fills rows 1 and 4, hides rows 2 and 3 and returns true, while an all-null array
     * returns false.
     */
    public static boolean fillTextViewe4Fields(LinearLayout view, String[] tops, int color) {
        if (tops != null && tops.length == 4) {
            boolean isTopVisible = false;
            // заполняем верхние поля, если пришли
            for (int i = 0; i < tops.length; i++) {
                if (tops[i] != null) {
                    isTopVisible = true;
                    break;
                }
            }
            if (isTopVisible) {
                AbstractAQuery aqv = aq(view);

                if (tops[0] != null) {
                    aqv.id(R.id.textView_top1_key).textColor(color).text(R.string.srok_vklada);
                    aqv.id(R.id.textView_top1_value).text(tops[0]);
                } else {
                    ((View) aqv.id(R.id.textView_top1_key).getView().getParent()).setVisibility(View.GONE);
                }
                if (tops[1] != null) {
                    aqv.id(R.id.textView_top2_key).textColor(color).text(R.string.stavka_po_vkladu);
                    aqv.id(R.id.textView_top2_value).text(tops[1]);
                } else {
                    ((View) aqv.id(R.id.textView_top2_key).getView().getParent()).setVisibility(View.GONE);
                }
                if (tops[2] != null) {
                    aqv.id(R.id.textView_top3_key).textColor(color).text(R.string.procenty);
                    aqv.id(R.id.textView_top3_value).text(tops[2]);
                } else {
                    ((View) aqv.id(R.id.textView_top3_key).getView().getParent()).setVisibility(View.GONE);
                }
                if (tops[3] != null) {
                    aqv.id(R.id.textView_top4_key).textColor(color).text(R.string.summa_vklada);
                    aqv.id(R.id.textView_top4_value).text(tops[3]);
                } else {
                    ((View) aqv.id(R.id.textView_top4_key).getView().getParent()).setVisibility(View.GONE);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse data, final String operDetailsBundle) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();

                // operDetailsBundle is JSON parsed into OperDetailsFragment.Params. A null or
                // empty bundle gives null params, which are passed on unchanged.
                final OperDetailsFragment.Params operDetailsParams = !TextUtils.isEmpty(operDetailsBundle) ? getGson().fromJson(operDetailsBundle, OperDetailsFragment.Params.class) : null;
                if (isTablet()) {
                    dialog.cancel();
                    // Replacement is skipped when the fragment is no longer attached to an
                    // activity.
                    if (getFragment().getActivity() != null) {
                        OperDetailsFragment f = OperDetailsFragment.newInstance(operDetailsParams, null);
                        // This screen is removed first, and then the details fragment is put in
                        // its place with the informacia_o_operacii string.
                        removeHimself();
                        replaceHimself(f, R.string.informacia_o_operacii);
                    }
                } else {
                    // On phones the details open as a separate activity, and then
                    // finishFragmentActivity is called.
                    OperDetailsActivity.start(DefaultConfirmationAction.this.getActivity(), operDetailsParams, null);
                    finishFragmentActivity();
                }

            }
        };
    }

    @Override
    public Integer onSuccessMessageId() {
        // String resource for the success message.
        return R.string.document_uspeshno_otpravlen;
    }
}
