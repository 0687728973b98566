/*
 * Shows the details of a PIN change: the card it concerns and the operation type. mapViews
 * converts the data twice through JSON, first to IbTranDetailsResponse and then that response's
 * doc field to ChangePinDoc. A FormDocumentWidget built with no data object serves only as a
 * container for rows added by hand. addCardView appends a card row at once and fills it later,
 * when a CursorLoader on the card provider returns the row whose card_id matches.
 */
package ru.raltenor.ux.ib.operdetails;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.ChangePinDoc;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.AccountDetailsFragment;

public class ChangePinOperAction extends BaseOperAction {

    public ChangePinOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
        super(fragment, aq, params);
    }

    /**
     * The row is added to the container before the query finishes; it stays unfilled if no card
     * matches.
     */
    public final void addCardView(final String cardNum, final ViewGroup container) {
        container.setVisibility(View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        final View row = inflater.inflate(R.layout.row_account_card, container, false);
        // The arrow view is hidden, leaving only the card data in the row.
        row.findViewById(R.id.iv_arrow).setVisibility(View.GONE);

        final Bundle params = new Bundle();
        // The card number travels in the loader's Bundle under "cardId", and onCreateLoader reads
        // it back from there.
        params.putString("cardId", cardNum);

        // Uses loader id 0 on the fragment's LoaderManager; restartLoader discards any earlier
        // loader with that id and starts a fresh query.
        getFragment().getLoaderManager().restartLoader(0, params, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                String cardId = bundle.getString("cardId");
                return new CursorLoader(getFragment().getActivity(), RaltenorContract.Card.URI_CONTENT, null, "card_id = ?", new String[]{cardId}, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // Only the first matching row is mapped into the card view.
                if (moveToFirstRow(cursor)) {
                    AccsCardItem value = ParserUtils.mapCursor(cursor, AccsCardItem.class);
                    AccountDetailsFragment.fillCardViewFromAccsCardItem(row, value);
                }
            }

            // Nothing is released on reset, so the card row keeps the values already shown.
            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }

            public final boolean moveToFirstRow(Cursor cursor) {
                // Guards against a null or empty cursor, so the row is left as inflated when the
                // card is not in the provider.
                return cursor != null && cursor.getCount() > 0 && cursor.moveToFirst();
            }
        });

        container.addView(row);
    }


    @Override
    public void mapViews(Serializable data) {

        IbTranDetailsResponse ib_response = getGson().fromJson(getGson().toJson(data), IbTranDetailsResponse.class);
        ChangePinDoc doc = getGson().fromJson(getGson().toJson(ib_response.doc), ChangePinDoc.class);

        // Phones get a one-column list without delimiters; tablets switch to the confirm layouts
        // in a two-column grid.
        ParamsDocumentWidget paramsDocumentWidget = new ParamsDocumentWidget(Params.createDefaultParams());
        paramsDocumentWidget.setAnnotationClass(FormWidget.FormField.class);
        paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue);
        paramsDocumentWidget.setNeedDelimiter(false);
        if (getFragment().isTablet()) {
            paramsDocumentWidget.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            paramsDocumentWidget.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            paramsDocumentWidget.setOrientation(Params.Orientation.HORIZONTAL);
            paramsDocumentWidget.setLayoutType(Params.LayoutType.GRID);
            paramsDocumentWidget.setNeedDelimiter(false);
            paramsDocumentWidget.setNumberOfColumns(2);
            paramsDocumentWidget.setTablet(getFragment().isTablet());
        }

        // With a null data object, the rows of this widget come only from addCardView and the
        // addView call below.
        FormDocumentWidget formDocumentWidget = new FormDocumentWidget(getFragment().getActivity(), null, paramsDocumentWidget);
        if (doc.cardId != null && doc.cardId.length() > 0)
            addCardView(doc.cardId, formDocumentWidget);

        /*
         * Тип операции
         */
        if (doc.docTypeDesc != null && !TextUtils.isEmpty(doc.docTypeDesc)) {
            LayoutInflater inflater = LayoutInflater.from(getFragment().getActivity());
            // The row is inflated with the same name/value layout the params chose, so it matches
            // the phone or tablet look.
            View row = inflater.inflate(paramsDocumentWidget.getNameValueLayoutId(), null);
            TextView text1 = (TextView) row.findViewById(R.id.text1);
            TextView text2 = (TextView) row.findViewById(R.id.text2);

            text1.setText(R.string.operaciya);
            text2.setText(doc.docTypeDesc);

            View delim = row.findViewById(R.id.delimeter1);
            // The delimiter is looked up and hidden only if the inflated layout contains one.
            if (delim != null) delim.setVisibility(View.GONE);

            formDocumentWidget.addView(row);
        }

        linear1Inner.addView(formDocumentWidget);

        // This operation has no second section.
        linear2Inner.setVisibility(View.GONE);

    }
}
