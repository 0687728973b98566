/*
 * Builds the confirmation screen for a card-block document and closes it after a successful send.
 * The document JSON becomes an IbCardBlock, which a FormDocumentWidget renders row by row; the
 * anonymous binder decides for each row whether to hide it, fill it, or leave it to the widget.
 * The card number and new-card office rows get their text later, from cursor loaders (ids 1 and 2)
 * that query content providers and hide the row if nothing is found. After the send, the success
 * dialog's click removes the fragment on tablets or finishes the result activity on phones.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardBlockCause;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.io.resp.pay.doc.BlockType;
import ru.raltenor.io.resp.pay.doc.IbCardBlock;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.AccountDetailsFragment;
import ru.raltenor.ux.ib.pay.opers.TwoColumnsWidget;

/**
 * Overrides the BaseConfirmationAction hooks for this document type: form completion, the success
 * listener, the exit path and the success message.
 */
public class IbCardBlockConfirmationAction extends BaseConfirmationAction {

    public IbCardBlockConfirmationAction(BaseFragment f, AQuery a) {
        super(f, a);
    }

    @Override
    public void completeForm(String mainDocJson, DocPrepareResponse prepareDocResponse, final String helpDataJson) {

        // The same instance is passed to FormDocumentWidget below and reaches the binder again
        // through its object parameter.
        final IbCardBlock ibCardBlock = getGson().fromJson(mainDocJson, IbCardBlock.class);

        // The widget calls bindValue once for each row, passing the row's label string id. The
        // method returns true after it has hidden or filled the row itself. It returns false for
        // unlisted ids and for cause fields that hold a value.
        FormDocumentWidget.FormAnnotationBinder formAnnotationBinder = new FormDocumentWidget.FormAnnotationBinder() {
            // Filled on the first bindValue call and shared by all later rows, so helpDataJson is
            // parsed only once. If the parse yields null, the check below parses it again on every
            // row.
            public CardBlockCause cause;

            @Override
            public boolean bindValue(View row, Object object, int textId) {

                // Shadows the outer ibCardBlock. It becomes null when the widget passes some other
                // object; isCodeGenerator accepts null and returns false.
                IbCardBlock ibCardBlock;
                if (object instanceof IbCardBlock) {
                    ibCardBlock = (IbCardBlock) object;
                } else
                    ibCardBlock = null;

                if (cause == null)
                    cause = getGson().fromJson(helpDataJson, CardBlockCause.class);

                // For a temporary block, these eight rows are hidden here, before the per-field
                // switch, so their own cases below never run for a temporary cause.
                if (cause != null
                        && CardBlockCause.CardBlockCauseName.temporary == cause.name) {
                    switch (textId) {
                        case R.string.summa_nesankcionirovannoy_operacii:
                        case R.string.data_nesankcionirovannoy_operacii:
                        case R.string.ofis_polucheniya_novoy_karty:
                        case R.string.perevypusk_karty:
                        case R.string.izmenit_srok_deystviya_karty:
                        case R.string.strana_poteri_kraji_karty:
                        case R.string.data_poteri_kraji_karty:
                        case R.string.nesankcionirovannie_operacii:
                            row.setVisibility(View.GONE);
                            return true;
                    }
                }

                switch (textId) {
                    case R.string.nomer_carty:
                        // Loader id 1 is shared, and restartLoader replaces any loader already
                        // under that id. Only the callbacks from the most recent card-number row
                        // stay attached.
                        CardNumberCallbacks cardNumberCallbacks = new CardNumberCallbacks(ibCardBlock, row, row.findViewById(R.id.text2));
                        getLoaderManager().restartLoader(1, Bundle.EMPTY, cardNumberCallbacks);

                        // tcCommitTwoColumnWidget comes from the base action and may be null; the
                        // card-number row is added with 10 and the cause row with 30.
                        if (isTablet() && tcCommitTwoColumnWidget != null)
                            tcCommitTwoColumnWidget.addTo(row, 10);

                        return true;

                    case R.string.prichina_blokirovki:
                        // The help data is parsed a second time as a different type; the desc is
                        // shown only when helpDataJson carries a nested cause.
                        PriorInfoCardBlockCause causeObj = getGson().fromJson(helpDataJson, PriorInfoCardBlockCause.class);

                        // Without a nested cause the text2 view keeps whatever the row layout
                        // already shows.
                        if (causeObj != null && causeObj.cause != null)
                            aq(row).id(R.id.text2).text(causeObj.cause.desc);

                        if (isTablet() && tcCommitTwoColumnWidget != null)
                            tcCommitTwoColumnWidget.addTo(row, 30);

                        return true;

                    case R.string.nesankcionirovannie_operacii:
                        // Blocks of type CODE_GENERATOR hide every card-specific row below; each
                        // case repeats this check before reading its own field.
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }

                        // The flag is inverted for display: lastOperIsAuth == false shows
                        // R.string.da, while true or null shows R.string.net. For example, a JSON
                        // with no lastOperIsAuth field leaves it null and gives "net".
                        if (ibCardBlock.lastOperIsAuth != null && !ibCardBlock.lastOperIsAuth) {
                            aq(row).id(R.id.text2).text(R.string.da);
                        } else {
                            aq(row).id(R.id.text2).text(R.string.net);
                        }

                        return true;

                    case R.string.perevypusk_karty:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }

                        // A null needNewCard counts as false, so it shows R.string.net, the same
                        // as an explicit false.
                        if (ibCardBlock.needNewCard != null && ibCardBlock.needNewCard) {
                            aq(row).id(R.id.text2).text(R.string.da);
                        } else {
                            aq(row).id(R.id.text2).text(R.string.net);
                        }

                        return true;

                    case R.string.izmenit_srok_deystviya_karty:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }
                        if (ibCardBlock.changeExpDate != null && ibCardBlock.changeExpDate) {
                            aq(row).id(R.id.text2).text(R.string.da);
                        } else {
                            aq(row).id(R.id.text2).text(R.string.net);
                        }

                        return true;

                    case R.string.ofis_polucheniya_novoy_karty:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }

                        // The address is not known at bind time. The row is filled or hidden later
                        // by OfficeAddressCallbacks, and the loader is only started when an office
                        // id exists.
                        if (ibCardBlock.newCardOfficeId != null) {
                            TextView addressView = (TextView) row.findViewById(R.id.text2);
                            OfficeAddressCallbacks addressCallbacks = new OfficeAddressCallbacks(ibCardBlock, addressView, row);
                            getLoaderManager().restartLoader(2, Bundle.EMPTY, addressCallbacks);
                        } else
                            row.setVisibility(View.GONE);

                        return true;

                    case R.string.prichina_vremennoy_blokirovki:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }

                        // An empty or null cause field hides the row. A non-empty one returns
                        // false so the widget binds the value itself. The next three cases follow
                        // the same pattern with their own fields.
                        if (TextUtils.isEmpty(ibCardBlock.amountCause))
                            row.setVisibility(View.GONE);
                        else
                            return false;

                        return true;

                    case R.string.strana_poteri_kraji_karty:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }
                        if (TextUtils.isEmpty(ibCardBlock.countryCause))
                            row.setVisibility(View.GONE);
                        else
                            return false;

                        return true;

                    case R.string.data_poteri_kraji_karty:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }
                        if (TextUtils.isEmpty(ibCardBlock.dateCause))
                            row.setVisibility(View.GONE);
                        else
                            return false;

                        return true;

                    case R.string.summa_nesankcionirovannoy_operacii:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }

                        if (TextUtils.isEmpty(ibCardBlock.amountUnauthorized))
                            row.setVisibility(View.GONE);
                        else
                            return false;

                        return true;

                    case R.string.data_nesankcionirovannoy_operacii:
                        if (isCodeGenerator(ibCardBlock)) {
                            aq(row).gone();
                            return true;
                        }

                        if (TextUtils.isEmpty(ibCardBlock.dateUnauthorized))
                            row.setVisibility(View.GONE);
                        else
                            return false;

                        return true;

                    // This row is the only one shown for code-generator blocks, and it has no
                    // temporary-cause check of its own. blockType null or BOTH hides it;
                    // CODE_GENERATOR shows R.string.da and CARD shows R.string.net.
                    case R.string.blokirovka_generacii_otvetnih_kodov:
                        if (ibCardBlock.blockType == null || ibCardBlock.blockType.equals(BlockType.BOTH)) {
                            aq(row).gone();
                            return true;
                        }

                        if (ibCardBlock.blockType.equals(BlockType.CODE_GENERATOR)) {
                            aq(row).id(R.id.text2).text(R.string.da);
                        } else if (ibCardBlock.blockType.equals(BlockType.CARD)) {
                            aq(row).id(R.id.text2).text(R.string.net);
                        }
                        // For any other blockType value the text is left untouched, but the row is
                        // still made visible.
                        aq(row).visible();
                        return true;

                    default:
                        return false;
                }
            }

            // Returns false for a null block or a null blockType, so callers can pass the
            // possibly-null local without checking it first.
            public final boolean isCodeGenerator(IbCardBlock ibCardBlock) {
                return ibCardBlock != null
                        && ibCardBlock.blockType != null
                        && ibCardBlock.blockType.equals(BlockType.CODE_GENERATOR);
            }
        };

        // Phones use the default params. Tablets switch to a three-column horizontal grid with the
        // confirm-specific name/value and delimiter layouts.
        Params documentWidgetParams = Params.createDefaultParams();
        ParamsDocumentWidget src = new ParamsDocumentWidget(documentWidgetParams);
        src.setAnnotationClass(FormWidget.FormField.class);
        src.setNeedDelimiter(false);

        if (isTablet()) {
            src.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            src.setRowDelimiterId(R.layout.list_image_delimiter_confirm);

            src.setOrientation(Params.Orientation.HORIZONTAL);
            src.setLayoutType(Params.LayoutType.GRID);
            src.setNeedDelimiter(false);
            src.setNumberOfColumns(3);

            // setTablet is only called inside this branch, so on phones the params keep whatever
            // default createDefaultParams sets.
            src.setTablet(isTablet());
        }

        FormDocumentWidget docWidget = new FormDocumentWidget(getActivity(), ibCardBlock, src);
        docWidget.setFormBinder(formAnnotationBinder);

        // R.id.linear1 must exist in the view that aq is rooted at, or the cast and addView fail.
        LinearLayout mainContainer = (LinearLayout) aq.find(R.id.linear1).getView();

        mainContainer.addView(docWidget);

        // The container, and on tablets its delimiter, is made visible only when the widget
        // reports at least one visible row. Otherwise the section stays in its layout-defined
        // state.
        if (docWidget.hasVisibleElement()) {
            aq.find(R.id.linear1).visible();

            if (isTablet())
                aq.find(R.id.delimiter_linear1).visible();
        }
    }

    @Override
    public DialogInterface.OnClickListener onSuccessListener(DocSendResponse data, String commitParam) {
        // The dialog is dismissed before leaving, so it does not outlive the fragment it belongs
        // to.
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finishFragmentOrRemoveHimself();
            }
        };
    }

    @Override
    public void finishFragmentOrRemoveHimself() {
        // Returns without doing anything once the fragment is no longer added, for example if the
        // dialog is clicked after the fragment was removed.
        if (!getFragment().isAdded())
            return;

        // On tablets, removeHimself is given AccountDetailsFragment.class. On phones, the hosting
        // result activity is finished instead.
        if (isTablet()) {
            removeHimself(AccountDetailsFragment.class);
        } else {
            finishFragmentResultActivity();
        }
    }

    @Override
    public Integer onSuccessMessageId() {
        return R.string.document_uspeshno_otpravlen;
    }

    /**
     * Loads the card row matching ibCardBlock.cardId from the Card content URI, writes its number
     * into numberView, or hides the whole row when no card matches.
     */
    public class CardNumberCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public final IbCardBlock ibCardBlock;
        public View rowView;
        public View numberView;

        public CardNumberCallbacks(IbCardBlock ibCardBlock, View rowView, View numberView) {
            this.ibCardBlock = ibCardBlock;
            this.rowView = rowView;
            this.numberView = numberView;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            String selection = "card_id = ? ";
            // cardId must be non-null here, since toString is called on it directly.
            String[] selectionArgs = {ibCardBlock.cardId.toString()};

            return new CursorLoader(getActivity(), RaltenorContract.Card.URI_CONTENT,
                    null, selection, selectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // ParserUtils.mapCursor reads the cursor's current row into an AccsCardItem. An empty
            // or null result, as judged by isCursorNotEmpty, hides the row instead.
            if (isCursorNotEmpty(data)) {
                AccsCardItem card = ParserUtils.mapCursor(data, AccsCardItem.class);

                aq(numberView).text(card.number);
            } else
                rowView.setVisibility(View.GONE);
        }

        /**
         * Nothing to release: the callbacks keep only view references and never hold on to the
         * cursor.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Looks up the office chosen for the new card and shows it as "label, address" in the row's
     * text2 view. It is only created when newCardOfficeId is non-null, which onCreateLoader relies
     * on.
     */
    public class OfficeAddressCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        public final IbCardBlock ibCardBlock;
        public final TextView addressView;
        public final View rowView;

        public OfficeAddressCallbacks(IbCardBlock ibCardBlock, TextView addressView, View rowView) {
            this.ibCardBlock = ibCardBlock;
            this.addressView = addressView;
            this.rowView = rowView;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // The office id is used twice, once to build the provider URI and once as the
            // selection argument, so both must refer to the same office.
            final String selection = "office_id = ? ";
            final String[] selectionArgs = {
                    ibCardBlock.newCardOfficeId.toString()
            };

            return new CursorLoader(getActivity(),
                    DbGeoPoints.buildOfficeUri(ibCardBlock.newCardOfficeId.toString()),
                    null, selection, selectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (isCursorNotEmpty(data)) {
                GeoPointRow gp = ParserUtils.mapCursor(data, GeoPointRow.class);

                // Both parts are joined with ", ", e.g. label "Central" and address "Main St 1"
                // give "Central, Main St 1"; a null part appears as the text "null".
                addressView.setText(gp.label + ", " + gp.address);
            } else
                rowView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
