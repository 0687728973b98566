/*
 * Builds the PIN-change confirmation form and later the listener that leads on from it.
 * completeForm parses its first argument as JSON into a ChangePinDoc and lays out a form widget (a
 * two-column grid on tablets). It adds a card row filled from the local card table and an
 * operation-name row, then attaches the widget to linear1. onSuccessListener routes to the details
 * screen as a fragment on tablets or as a new activity on phones.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.ChangePinDoc;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.TransactionType;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

/**
 *  После успешной смены PIN открывает информацию об операции
 */
public class ChangePinConfirmationAction extends DefaultConfirmationAction {


    public ChangePinConfirmationAction(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }

    /**
     * Makes the container visible and adds the card row at once; the row's contents arrive later,
     * when the loader returns the matching card.
     */
    public final void addCardRow(final String cardId, ViewGroup llCard) {
        llCard.setVisibility(View.VISIBLE);
        // The container is passed as parent for layout params but the row is not attached here, so
        // it is added exactly once at the end.
        final View row = LayoutInflater.from(
                llCard.getContext()).inflate(
                R.layout.row_account_card, llCard, false);
        row.findViewById(R.id.iv_arrow).setVisibility(View.GONE);

        Bundle forUiLoader = new Bundle();
        forUiLoader.putString("cardId", cardId);
        // restartLoader with the fixed id 0 drops any earlier loader with that id, so a second
        // call replaces the loader started by the first.
        getLoaderManager().restartLoader(0, forUiLoader, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String cardIdInBundle = args.getString("cardId");
                // Selects the card whose card_id equals the id carried in the bundle, bound as a
                // selection argument.
                return new CursorLoader(getActivity(),
                        RaltenorContract.Card.URI_CONTENT, null, "card_id = ?",
                        new String[]{cardIdInBundle}, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // With no matching card the row keeps its inflated defaults.
                if (isCursorNotEmpty(data)) {
                    AccsCardItem card = ParserUtils.mapCursor(data, AccsCardItem.class);
                    AccountDetailsFragment.fillCardViewFromAccsCardItem(row, card);
                }

            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });

        llCard.addView(row);

    }

    @Override
    public void completeForm(String data, DocPrepareResponse docprepare, String srcFileName) {
        // The first argument is read as JSON; only cardId is used from it here.
        ChangePinDoc params = getGson().fromJson(data, ChangePinDoc.class);

        // Строим документ
        ParamsDocumentWidget paramsDocumentWidget = new ParamsDocumentWidget(Params.createDefaultParams());
        paramsDocumentWidget.setAnnotationClass(FormWidget.FormField.class);
        paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue);
        paramsDocumentWidget.setNeedDelimiter(false);
        // Tablet settings override the phone defaults: vertical name/value cells in a two-column
        // horizontal grid.
        if (isTablet()) {
            paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            paramsDocumentWidget.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            paramsDocumentWidget.setOrientation(Params.Orientation.HORIZONTAL);
            paramsDocumentWidget.setLayoutType(Params.LayoutType.GRID);
            paramsDocumentWidget.setNeedDelimiter(false);
            paramsDocumentWidget.setNumberOfColumns(2);
            paramsDocumentWidget.setTablet(isTablet());
        }
        FormWidget documentWidget = new FormDocumentWidget(getActivity(), null, paramsDocumentWidget);

        aq.find(R.id.textView_firstBlockHeader).getTextView().setText(R.string.proverte_vvedennie_dannie);


        // The card row is added only for a non-null, non-empty cardId.
        if (params.cardId != null && params.cardId.length() >0) {
            addCardRow(params.cardId, documentWidget);
        }


        // When not empty, the third argument is shown as the value of an operation row.
        if( srcFileName != null && !TextUtils.isEmpty(srcFileName) ) {
            // Inflated without a parent, so the layout's root layout params are not applied.
            final View mainLayouter = LayoutInflater.from(getActivity()).inflate(paramsDocumentWidget.getNameValueLayoutId(), null);

            final TextView text1 = (TextView) mainLayouter.findViewById(R.id.text1);
            final TextView text2 = (TextView) mainLayouter.findViewById(R.id.text2);
            text1.setText(R.string.operaciya);
            text2.setText(srcFileName);
            View delimetr = mainLayouter.findViewById(R.id.delimeter1);
            // findViewById returns null when the chosen name/value layout has no such view, hence
            // the check.
            if (delimetr != null) {
                delimetr.setVisibility(View.GONE);
            }
            documentWidget.addView(mainLayouter);
        }

        LinearLayout linear1 = (LinearLayout) aq.find(R.id.linear1).getView();
        linear1.addView(documentWidget);
        // linear1 is made visible only when the widget shows something; otherwise it keeps the
        // visibility set in the layout.
        if (documentWidget.hasVisibleElement()) {
            linear1.setVisibility(View.VISIBLE);
        }

        if (isTablet()) {
            aq.find(R.id.delimiter_linear1).visible();
        }
    }

    @Override
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse docSendResponse, String srcName) {
        // The lambda runs when the dialog button is clicked; docSendResponse is captured, so
        // doc.srcId is read at that moment.
        return (dialog, which) -> {
            dialog.dismiss();
            OperDetailsFragment.Params detailsParams = new OperDetailsFragment.Params();
            // CHANGE_PIN lowercased with Locale.ROOT gives "change_pin" regardless of the device
            // locale.
            detailsParams.srcType = TransactionType.CHANGE_PIN.name().toLowerCase(Locale.ROOT);
            detailsParams.srcId = String.valueOf(docSendResponse.doc.srcId);

            // On tablets the details replace this fragment in place; on phones they open in a new
            // activity and the current one is finished.
            if (isTablet()) {
                OperDetailsFragment operDetailsFragment = OperDetailsFragment.newInstance(detailsParams, null);
                removeHimself();
                replaceHimself(operDetailsFragment, R.string.informacia_o_operacii);
            } else {
                OperDetailsActivity.start(getActivity(), detailsParams, null);
                finishFragmentActivity();
            }
        };
    }
}
