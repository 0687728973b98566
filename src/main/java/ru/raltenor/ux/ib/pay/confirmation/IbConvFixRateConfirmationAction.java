/*
 * Shows the confirmation for a fixed-rate currency conversion. completeDocPayInfo is inherited
 * unchanged from the own-account transfer action; completeForm is replaced entirely. completeForm
 * parses an IbConvFixRate, writes a header and a buy-or-sell rate line, then builds a
 * FormDocumentWidget using FixRateBinder (a two-column grid on tablets) and inserts it at the top
 * of linear1. FixRateBinder formats the amounts with currency names, hides an empty commission,
 * and on tablets moves the two account rows into tcCommitTwoColumnWidget.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocPayInfo;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.doc.IbConvFixRate;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbConvFixRateConfirmationAction extends IbOurAccTransferConfirmationAction {

    public IbConvFixRateConfirmationAction(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }

    @Override
    public boolean completeDocPayInfo(final DocPayInfo docPayInfo) {
        return super.completeDocPayInfo(docPayInfo);
    }

    @Override
    public void completeForm(final String jsonAnswer, final DocPrepareResponse docPrepareResponse, String customParamsJson) {
        final IbConvFixRate operation = getGson().fromJson(jsonAnswer, IbConvFixRate.class);

        aq.find(R.id.textView_firstBlockHeader).visible().text(R.string.konvertaciya_valut);

        // The wording depends on which side is the upper currency. With currCred USD, currDeb RUB
        // and upperCurr USD, the buy text is used with USD, RUB, then the rate, lower currency and
        // upper currency. Otherwise the sell text lists currDeb before currCred. currCred must be
        // non-null.
        if (operation.currCred.equals(operation.upperCurr))
            aq.find(R.id.textView_top1).visible().text(getString(R.string.pokupka_x_za_x__kurs_x_x_za_1_x,
                    operation.currCred,
                    operation.currDeb,
                    cleanNumber4zeros(operation.curs),
                    operation.getLowerCurr(), operation.upperCurr));
        else
            aq.find(R.id.textView_top1).visible().text(getString(R.string.prodaja_x_za_x__kurs_x_x_za_1_x,
                    operation.currDeb,
                    operation.currCred,
                    cleanNumber4zeros(operation.curs),
                    operation.getLowerCurr(), operation.upperCurr));

        if (isTablet()) {
            aq.find(R.id.delimiter_top).visible();
        } else {
            aq.find(R.id.delimiter_top).gone();
        }

        Class<FormWidget.FormField> annotationClass = FormWidget.FormField.class;
        ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
        params.setAnnotationClass(annotationClass);
        params.setNeedDelimiter(false);
        if (isTablet()) {
            params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            params.setOrientation(Params.Orientation.HORIZONTAL);
            params.setLayoutType(Params.LayoutType.GRID);
            params.setNumberOfColumns(2);
            params.setTablet(true);
        }
        FormDocumentWidget widget = new FormDocumentWidget(getActivity(), operation, params);
        widget.setFormBinder(new FixRateBinder());

        if (isTablet()) {
            aq.find(R.id.delimiter_linear1).visible();
        }

        LinearLayout linear1 = (LinearLayout) aq.find(R.id.linear1).getView();
        // Index 0 places the form above anything already in linear1.
        linear1.addView(widget, 0);

        if (widget.hasVisibleElement()) aq.find(R.id.linear1).visible();

    }

    public class FixRateBinder extends FormDocumentWidget.FormAnnotationBinder {

        @Override
        public boolean bindValue(View view, Object objNavBean, int fieldName) {
            IbConvFixRate transfer = null;
            if (objNavBean instanceof IbConvFixRate)
                transfer = (IbConvFixRate) objNavBean;

            switch (fieldName) {
            case R.string.komissiya:
                // The commission row's visibility and result come from goneIfEmpty applied to
                // commDeb.
                return goneIfEmpty(view, transfer.commDeb);
            case R.string.summa_spisania: bindAmount(view, transfer.amountDeb, transfer.currDeb); return true;
            case R.string.summa_zachislenia: bindAmount(view, transfer.amountCred, transfer.currCred); return true;
            case R.string.so_scheta: {
                // On phones the account rows keep the widget's own binding. On tablets they go to
                // the two-column widget with column 10 for the debit account and 30 for the credit
                // account.
                if (isPhone()) return false;
                addToColumn(view, 10); return true;
            }
            case R.string.na_schet: {
                if (isPhone()) return false;
                addToColumn(view, 30); return true;
            }
            }

            return false;
        }

        /**
         * Writes amount and currency name into the row's text2 view.
         */
        public final void bindAmount(View view, Double amount, String currency) {
            String amountWithCurrency = formatAmount(amount, currency);
            aq(view).id(R.id.text2).text(amountWithCurrency);
        }

        public final void addToColumn(View view, int column) {
            // Does nothing when the screen has no two-column widget.
            if (tcCommitTwoColumnWidget == null) { return; }
            tcCommitTwoColumnWidget.addTo(view, column);

        }

        /**
         * For amount 1500.0 and currency USD this joins cleanNumberDouble(1500.0), a space and
         * getCurrName("USD").
         */
        public final String formatAmount(Double amount, String currency) {
            StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberDouble(amount)).append(" ").append(getCurrName(currency));
            return sb.toString();
        }
    }
}
