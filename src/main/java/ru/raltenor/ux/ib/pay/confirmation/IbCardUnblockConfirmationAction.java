/*
 * Builds the confirmation screen for a card-unblock document. completeForm parses the JSON answer
 * into an IbCardUnblock, wraps it in a FormDocumentWidget driven by a CardUnblockBinder, and
 * appends the widget to linear1. The binder fills three fields, chosen by resource string id: the
 * block cause, the unblock reason, and the card number. The card number is read asynchronously
 * from the card content provider through CardNumberLoaderCallbacks. On tablets the form is a
 * three-column grid and some rows are also handed to tcCommitTwoColumnWidget. After a successful
 * send, the dialog button closes the screen.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardBlockCause;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.IbCardUnblock;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.AccountDetailsFragment;

public class IbCardUnblockConfirmationAction extends BaseConfirmationAction {

    public IbCardUnblockConfirmationAction(BaseFragment fragment, AQuery aq) {
        super(fragment, aq);
    }

    /**
     * Looks up the card row whose card_id matches the document's card and writes its number into
     * numberView; both views are taken from the form row being bound.
     */
    public class CardNumberLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        public final IbCardUnblock unblock;

        public View rootView;

        public View numberView;

        public CardNumberLoaderCallbacks(IbCardUnblock unblock, View rootView, View numberView) {
            this.unblock = unblock;
            this.rootView = rootView;
            this.numberView = numberView;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri contentUri = RaltenorContract.Card.URI_CONTENT;
            String selection = "card_id = ? ";
            // Needs a document with a non-null cardId; the id goes in as a bound selection
            // argument, not concatenated into the query.
            String[] selectionArgs = { unblock.cardId.toString() };
            // A null projection returns every column, so ParserUtils.mapCursor can fill whatever
            // AccsCardItem fields the row provides.
            return new CursorLoader(getActivity(), contentUri, null, selection, selectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (isCursorNotEmpty(cursor)) {
                AccsCardItem card = ParserUtils.mapCursor(cursor, AccsCardItem.class);
                aq(numberView).text(card.number);
            } else {
                // When no card matches, the whole row is hidden instead of showing an empty
                // number.
                rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * The document arrives through each bindValue call's objNavBean; only the cause JSON is held
     * by the binder.
     */
    public class CardUnblockBinder extends FormDocumentWidget.FormAnnotationBinder {

        public final String causeJson;

        /**
         * Parsed lazily from causeJson on the first bindValue call, then kept for later calls.
         */
        public CardBlockCause blockCause;


        public CardUnblockBinder(final String causeJson, final IbCardUnblock unblock) {
            super();
            this.causeJson = causeJson;
        }

        @Override
        public boolean bindValue(View view, Object objNavBean, int fieldName) {
            IbCardUnblock unblock = null;
            if (objNavBean instanceof IbCardUnblock)
                unblock = (IbCardUnblock) objNavBean;
            if (blockCause == null)
                blockCause = getGson().fromJson(causeJson, CardBlockCause.class);

            boolean responsed = false;
            // Returns false for any field id other than the three handled here.
            switch (fieldName) {
            case R.string.prichina_blokirovki:
                responsed = bindBlockCause(view, unblock); break;
            case R.string.prichina_razblokirovki:
                responsed = bindUnblockReason(view, unblock); break;
            case R.string.nomer_carty:
                responsed = bindCardNumber(view, unblock); break;
            }

            return responsed;
        }

        public final boolean bindBlockCause(View view, IbCardUnblock unblock) {
            // Prefers the document's own blockReasonDesc when it is non-empty. Otherwise it falls
            // back to cause.cause.desc from the JSON. For example, an empty blockReasonDesc plus
            // JSON with a cause desc shows that desc; if neither is present, the text is set to
            // null.
            PriorInfoCardBlockCause cause = getGson().fromJson(this.causeJson, PriorInfoCardBlockCause.class);
            String reason = null;
            if (unblock != null && !TextUtils.isEmpty(unblock.blockReasonDesc))
                reason = unblock.blockReasonDesc;
            else if (cause != null && cause.cause != null)
                reason = cause.cause.desc;

            aq(view).id(R.id.text2).text(reason);

            return true;
        }

        public final boolean bindUnblockReason(View view, IbCardUnblock unblock) {
            // Without a document there is nothing to show, so the field is reported as not bound.
            if (unblock == null)                            { return false; }
            aq(view).id(R.id.text2).text(unblock.unblockReasonDesc);
            // On tablets the row is also placed in the two-column widget, with 30 as the column
            // argument.
            if (isTablet() && tcCommitTwoColumnWidget != null) {
                tcCommitTwoColumnWidget.addTo(view, 30);
            }
            return true;
        }

        public final boolean bindCardNumber(View view, IbCardUnblock unblock) {
            // The whole row serves as rootView, so a missing card hides the label as well as the
            // value.
            CardNumberLoaderCallbacks cardNumberLoaderCallbacks =
                    new CardNumberLoaderCallbacks(unblock, view, view.findViewById(R.id.text2));
            // restartLoader with the fixed id 1 drops any earlier load under that id, so rebinding
            // queries again with the new callbacks.
            getLoaderManager().restartLoader(1, Bundle.EMPTY, cardNumberLoaderCallbacks);
            if (isTablet() && tcCommitTwoColumnWidget != null) {
                tcCommitTwoColumnWidget.addTo(view, 10);
            }
            return true;
        }
    }

    @Override
    public void completeForm(final String jsonAnswer, DocPrepareResponse resp, String customParamsJson) {
        final IbCardUnblock unblock = getGson().fromJson(jsonAnswer, IbCardUnblock.class);
        // customParamsJson is used as the block-cause JSON that the binder falls back to.
        CardUnblockBinder binder = new CardUnblockBinder(customParamsJson, unblock);

        Class<FormWidget.FormField> annotationClass = FormWidget.FormField.class;

        ParamsDocumentWidget params = new ParamsDocumentWidget(Params.createDefaultParams());
        params.setAnnotationClass(annotationClass);
        params.setNeedDelimiter(false);

        if (isTablet()) {
            params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            params.setOrientation(Params.Orientation.HORIZONTAL);
            params.setLayoutType(Params.LayoutType.GRID);
            params.setNeedDelimiter(false);
            params.setNumberOfColumns(3);
            params.setTablet(isTablet());

        }
        FormDocumentWidget widget = new FormDocumentWidget(getActivity(), unblock, params);
        widget.setFormBinder(binder);

        // The widget is appended after any views already in linear1.
        LinearLayout linear1 = (LinearLayout) aq.find(R.id.linear1).getView();
        linear1.addView(widget);

        // linear1 is shown only when the form produced at least one visible row; the extra
        // delimiter is shown only on tablets.
        if (widget.hasVisibleElement()) {
            aq.find(R.id.linear1).visible();
            if (isTablet())
                aq.find(R.id.delimiter_linear1).visible();
        }
    }

    @Override
    public void finishFragmentOrRemoveHimself() {
        // Returns early when the fragment is no longer attached, for example when the dialog is
        // clicked after it was detached.
        if (!getFragment().isAdded()) return;
        if (isTablet())
            removeHimself(AccountDetailsFragment.class);
        else
            finishFragmentResultActivity();
    }

    @Override
    public Integer onSuccessMessageId() {
        return R.string.document_uspeshno_otpravlen;
    }

    /**
     * Dismisses the success dialog first, then leaves the screen in the same way as
     * finishFragmentOrRemoveHimself.
     */
    @Override
    public DialogInterface.OnClickListener onSuccessListener(final DocSendResponse docSendResponse, final String jsonAnswer) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishFragmentOrRemoveHimself();
            }
        };
    }
}
