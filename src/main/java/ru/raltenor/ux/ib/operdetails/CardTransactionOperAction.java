/*
 * Fills the detail screen of a card transaction from a CardTran response in three stacked
 * sections, each a FormDocumentWidget built over the same document. Each widget picks its rows by
 * an annotation class (FormField, FormField4, FormField2) and asks its anonymous binder for each
 * row's text by the row's string resource id. A binder returns true when it handled the row and
 * false for ids it does not know. The first section goes into linear1Inner, the merchant section
 * into llMerchantContent only when one of its rows stays visible, and the amounts section into
 * linear2Inner. On tablets all three use a grid whose column count depends on isLayoutSw720.
 */
package ru.raltenor.ux.ib.operdetails;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.CardTran;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;

public class CardTransactionOperAction extends BaseOperAction {
    public CardTransactionOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
        super(fragment, aq, params);
    }


    @Override
    public void mapViews(Serializable response) {
        // The second block is shown up front; its inner container receives the amounts section at
        // the end of this method.
        aq.id(R.id.linear2).visible();
        // The response is cast directly, so mapViews must be given a CardTran; any other type
        // throws ClassCastException here.
        CardTran doc = (CardTran) response;

        // Phones keep the default parameters; only tablets switch to the horizontal grid below.
        ParamsDocumentWidget paramsDocumentWidget = ParamsDocumentWidget.createDefaultParams();
        paramsDocumentWidget.setAnnotationClass(FormWidget.FormField.class);
        if (getFragment().isTablet()) {
            paramsDocumentWidget.setOrientation(Params.Orientation.HORIZONTAL);
            paramsDocumentWidget.setLayoutType(Params.LayoutType.GRID);
            paramsDocumentWidget.setTablet(true);
            paramsDocumentWidget.setRowDelimiterId(R.layout.row_delimiter);
            paramsDocumentWidget.setNeedDelimiter(true);
            // Narrower tablets get a single column with the plain name/value layout and no column
            // delimiters. Sw720 layouts get five columns with a right-side delimiter on each cell.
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

        FormDocumentWidget formDocumentWidget = new FormDocumentWidget(getFragment().getActivity(), doc, paramsDocumentWidget);
        formDocumentWidget.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
            @Override
            public boolean bindValue(View row, Object dataItem, int stringId) {
                CardTran doc = (CardTran) dataItem;
                // Cases that set value drop through to the shared setText after the switch; the
                // default returns false without touching the row.
                String value = null;
                switch (stringId) {
                    case R.string.date_time:
                        value = DateUtils.convert(doc.transDate, DateUtils.TRANSACTIONDETAILS_FORMAT);
                        break;
                    case R.string.card:
                        value = CardUtils.maskedFormatNumberOfCard(doc.cardNum);
                        break;
                    case R.string.oper_type:
                        value = getFragment().getString(RaltenorContract.Transaction.getTransactionTypeName(doc.transType));
                        break;
                    case R.string.oper_sum:
                        // The text is the amount as formatted by cleanNumberDouble, one space,
                        // then the name getCurrName gives for transCurr.
                        value = getFragment().cleanNumberDouble(doc.transAmount) + " " + getFragment().getCurrName(doc.transCurr);
                        break;
                    case R.string.merchant_city:
                        // Country and city share one value on two lines; unlike the merchant
                        // section below, this row is never hidden.
                        value = doc.merchantCountry + "\n" + doc.merchantCity;
                        break;
                    default:
                        return false;
                }
                aq(row).id(R.id.text2).text(value);
                return true;
            }
        });

        linear1Inner.addView(formDocumentWidget);

        // Merchant section: same tablet layout rules as the first section, with rows chosen by
        // FormField4.
        ParamsDocumentWidget paramsDocumentWidget2 = ParamsDocumentWidget.createDefaultParams();
        paramsDocumentWidget2.setAnnotationClass(FormWidget.FormField4.class);
        if (getFragment().isTablet()) {
            paramsDocumentWidget2.setOrientation(Params.Orientation.HORIZONTAL);
            paramsDocumentWidget2.setLayoutType(Params.LayoutType.GRID);
            paramsDocumentWidget2.setTablet(true);
            paramsDocumentWidget2.setRowDelimiterId(R.layout.row_delimiter);
            paramsDocumentWidget2.setNeedDelimiter(true);
            if (!isLayoutSw720()) {
                paramsDocumentWidget2.setNameValueLayoutId(R.layout.list_namevalue);
                paramsDocumentWidget2.setNeedDelimiter(false);
                paramsDocumentWidget2.setNumberOfColumns(1);
            } else {
                paramsDocumentWidget2.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
                paramsDocumentWidget2.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
                paramsDocumentWidget2.setNumberOfColumns(5);
                paramsDocumentWidget2.setShowDelimiterImportant(true);
            }
        }

        FormDocumentWidget formDocumentWidget2 = new FormDocumentWidget(getFragment().getActivity(), doc, paramsDocumentWidget2);
        formDocumentWidget2.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
            @Override
            public boolean bindValue(View row, Object dataItem, int stringId) {
                CardTran doc = (CardTran) dataItem;
                // Each goneIfEmpty result is returned as it is, so the row's handled state is
                // whatever that helper reports.
                switch (stringId) {
                    case R.string.merchant_id:
                        return goneIfEmpty(row, doc.merchantId);
                    case R.string.terminal_id:
                        return goneIfEmpty(row, doc.merchantCatId);
                    case R.string.merchant_category:
                        return goneIfEmpty(row, doc.merchantCatDesc);
                    case R.string.mesto:
                        return goneIfEmpty(row, doc.transDetails);
                    case R.string.merchant_city:
                        // The row is hidden only when both parts are empty. If just the city is
                        // empty, the text is the country followed by a line break.
                        if (TextUtils.isEmpty(doc.merchantCountry) && TextUtils.isEmpty(doc.merchantCity)) {
                            row.setVisibility(View.GONE);
                        } else
                            ((TextView) row.findViewById(R.id.text2)).setText(doc.merchantCountry + "\n" + doc.merchantCity);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        // The merchant block is added and made visible only when at least one row is still visible
        // after the hiding above; otherwise llMerchant keeps its previous visibility.
        if (formDocumentWidget2.hasVisibleElement()) {
            llMerchantContent.addView(formDocumentWidget2);
            llMerchant.setVisibility(View.VISIBLE);
        }

        // Amounts section, with rows chosen by FormField2; on sw720 tablets it uses four columns
        // instead of five.
        ParamsDocumentWidget paramsDocumentWidget3 = ParamsDocumentWidget.createDefaultParams();
        paramsDocumentWidget3.setAnnotationClass(FormWidget.FormField2.class);
        if (getFragment().isTablet()) {
            paramsDocumentWidget3.setOrientation(Params.Orientation.HORIZONTAL);
            paramsDocumentWidget3.setLayoutType(Params.LayoutType.GRID);
            paramsDocumentWidget3.setTablet(true);
            paramsDocumentWidget3.setRowDelimiterId(R.layout.row_delimiter);
            paramsDocumentWidget3.setNeedDelimiter(true);
            if (!isLayoutSw720()) {
                paramsDocumentWidget3.setNameValueLayoutId(R.layout.list_namevalue);
                paramsDocumentWidget3.setNeedDelimiter(false);
                paramsDocumentWidget3.setNumberOfColumns(1);
            } else {
                paramsDocumentWidget3.setNameValueLayoutId(R.layout.list_namevalue_vertical_oper);
                paramsDocumentWidget3.setDelimiterId(R.id.l_nameValueRightDelimiter, true);
                paramsDocumentWidget3.setNumberOfColumns(4);
                paramsDocumentWidget3.setShowDelimiterImportant(true);
            }
        }
        FormDocumentWidget formDocumentWidget3 = new FormDocumentWidget(getFragment().getActivity(), doc, paramsDocumentWidget3);
        formDocumentWidget3.setFormBinder(new FormDocumentWidget.FormAnnotationBinder() {
            @Override
            public boolean bindValue(View row, Object dataItem, int stringId) {
                CardTran doc = (CardTran) dataItem;
                String value = null;
                switch (stringId) {
                    case R.string.date_time:
                        // The break sits inside the if, so only a null operDate drops through to
                        // the next case.
                        if (doc.operDate != null) {
                            value = DateUtils.convert(doc.operDate, DateUtils.TRANSACTIONDETAILS_FORMAT);
                            break;
                        }
                        // without an operation date the row shows the operation amount
                    case R.string.oper_sum:
                        value = getFragment().cleanNumberDouble(doc.transAmount) + " " + getFragment().getCurrName(doc.transCurr);
                        break;
                    case R.string.oper_sum_incurr:
                        // The account-currency amount takes its currency name from transCommCurr,
                        // the same field the commission row uses.
                        value = getFragment().cleanNumberDouble(doc.amountAcc) + " " + getFragment().getCurrName(doc.transCommCurr);
                        break;
                    case R.string.oper_sum_paysystem:
                        value = getFragment().cleanNumberDouble(doc.amountSettl) + " " + getFragment().getCurrName(doc.currSettl);
                        break;
                    case R.string.rate_bank:
                        // Rates use cleanNumber4zeros rather than cleanNumberDouble and are
                        // followed by their description text instead of a currency name.
                        value = getFragment().cleanNumber4zeros(doc.rateAcc2settl) + " " + doc.rateAcc2settlDesc;
                        break;
                    case R.string.rate_paysystem:
                        value = getFragment().cleanNumber4zeros(doc.rateTrans2settl) + " " + doc.rateTrans2settlDesc;
                        break;
                    case R.string.terminal_id:
                        value = doc.merchantId;
                        break;
                    case R.string.komissia_za_operaciyu:
                        // This row writes both its label and its value, then returns true early so
                        // the shared setText below is skipped. With no commission amount the row
                        // is hidden instead.
                        if (doc.transCommAmount != null) {
                            aq(row).id(R.id.text2).text(getFragment().cleanNumberDouble(doc.transCommAmount) + " " + getFragment().getCurrName(doc.transCommCurr));
                            aq(row).id(R.id.text1).text(doc.transCommName);
                        } else
                            row.setVisibility(View.GONE);
                        return true;
                    default:
                        return false;
                }
                aq(row).id(R.id.text2).text(value);
                return true;
            }
        });


        linear2Inner.addView(formDocumentWidget3);


    }
}
