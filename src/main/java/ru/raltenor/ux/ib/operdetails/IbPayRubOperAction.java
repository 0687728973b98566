/*
 * Shows a ruble payment document as an annotated form. mapViews turns the incoming object into an
 * IbPayRub through a Gson round trip, builds widget parameters for the screen type, and attaches a
 * FormDocumentWidget whose PayRubBinder fills selected rows. On non-phone screens the two account
 * rows move into the two-column layout. The tax status and payment type rows fill in
 * asynchronously: the binder starts a loader for each row, and TaxDictionaryLoader queries the
 * dictionary provider and writes the description into that row once loading finishes.
 */
package ru.raltenor.ux.ib.operdetails;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxStatusItem;
import ru.raltenor.io.resp.TaxTypesItem;
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class IbPayRubOperAction extends BaseOperAction {

    public IbPayRubOperAction(BaseFragment f, AQuery aq, OperDetailsFragment.Params params) {
        super(f, aq, params);
    }

    private FragmentActivity getHostActivity() {
        return getFragment().getActivity();
    }

    /**
     * Static accessor that lets the inner TaxDictionaryLoader reach the host activity through an
     * explicit outer instance.
     */
    private static FragmentActivity activityOf(IbPayRubOperAction op) {
        return op.getHostActivity();
    }

    @Override
    public void mapViews(Serializable oper) {
        // The binder casts its row object to IbPayRub, which relies on the form being built from
        // this parsed document.
        IbPayRub doc = parseRubDoc(oper);
        ParamsDocumentWidget par = createWidgetParams();
        FormDocumentWidget form = new FormDocumentWidget(getHostActivity(), doc, par);
        form.setFormBinder(new PayRubBinder());
        linear1Inner.addView(form);
        linear2Inner.setVisibility(View.GONE);
        // Make two-columns layout visible if exists
        if (llTwoColumnLayout != null) {
            llTwoColumnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serialises the object to JSON and reads it back as an IbTranDetailsResponse to see whether
     * the payment sits in a doc field. If doc is null, the whole object is read as IbPayRub;
     * otherwise only doc is serialised again and read. Going through JSON converts any object
     * whose field names match, whatever its concrete class.
     */
    private IbPayRub parseRubDoc(Serializable obj) {
        String data = getGson().toJson(obj);
        IbTranDetailsResponse envelop = getGson().fromJson(data, IbTranDetailsResponse.class);
        if (envelop.doc == null) { // not wrapped
            return getGson().fromJson(getGson().toJson(obj), IbPayRub.class);
        } else { // wrapped
            return getGson().fromJson(getGson().toJson(envelop.doc), IbPayRub.class);
        }
    }

    /**
     * Starts from the default parameters with delimiters and null acceptance turned off; on phones
     * these are returned unchanged.
     */
    private ParamsDocumentWidget createWidgetParams() {
        ParamsDocumentWidget par = ParamsDocumentWidget.createDefaultParams();
        par.setAnnotationClass(FormWidget.FormField.class);

        par.setNeedDelimiter(false);
        par.setNullAccepted(false);

        // Any non-phone screen gets a horizontal grid of vertical name-value cells. The tablet
        // flag is set separately, so a screen that is neither phone nor tablet still gets the
        // grid, with the flag false.
        if (!getFragment().isPhone()) {
            par.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
            par.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
            par.setOrientation(Params.Orientation.HORIZONTAL);
            par.setLayoutType(Params.LayoutType.GRID);
            par.setTablet(getFragment().isTablet());
            par.setNeedDelimiter(false);
        }
        return par;
    }

    /**
     * Custom binding keyed by the label's string resource id. Ids not listed fall through to
     * return false, and goneIfEmpty's result is passed back unchanged.
     */
    private class PayRubBinder extends FormDocumentWidget.FormAnnotationBinder {
        @Override
        public boolean bindValue(View rowRoot, Object rowObj, int expressionId) {

            IbPayRub obj = (IbPayRub) rowObj;
            switch (expressionId) {
                case R.string.data_nalogovogo_plateja:
                    return goneIfEmpty(rowRoot, obj.ndDate);
                case R.string.kpp_poluchatelya:
                    return markEmptyValue(rowRoot, obj.RCliKpp);
                case R.string.kod_budj_klassifikacii:
                    return goneIfEmpty(rowRoot, obj.ndKbk);
                case R.string.okato:
                    return goneIfEmpty(rowRoot, obj.ndOkato);
                case R.string.uip:
                    return goneIfEmpty(rowRoot, obj.uip);

                // Phones get no special handling here. Other screens hand the row to the
                // two-column container with 10 and report it as handled even when that container
                // is null.
                case R.string.schet_spisaniya:
                    if (getFragment().isPhone()) return false;
                    else {
                        if (tcOperDetailsTwoColumn != null) {
                            tcOperDetailsTwoColumn.addTo(rowRoot, 10);
                        }
                        return true;
                    }

                case R.string.schet_zachisleniya: {
                    // The reset runs before the phone check, so on every screen the widget gets
                    // this label, no automatic account choice and a cleared account.
                    if (rowRoot instanceof AccountChooseWidget) {
                        AccountChooseWidget acw = (AccountChooseWidget) rowRoot;
                        acw.setTextTop(R.string.schet_zachisleniya);
                        acw.setAutoSelectAccount(AccountChooseWidget.AutoSelect.NONE);
                        acw.clearAcc();
                    }

                    if (getFragment().isPhone()) return false;
                    else {
                        if (tcOperDetailsTwoColumn != null) {
                            tcOperDetailsTwoColumn.addTo(rowRoot, 30);
                        }
                        return true;
                    }
                }

                case R.string.summa_spisania:
                    // The debit amount goes through cleanNumberDouble and is followed by a space
                    // and the currency name looked up for code RUR.
                    aq(rowRoot).id(R.id.text2).text(
                            getFragment().cleanNumberDouble(obj.amountDeb) + " " + getFragment().getCurrName("RUR"));
                    return true;

                case R.string.inn_poluchatelya:
                    return markEmptyValue(rowRoot, obj.RCliInn);
                case R.string.inn_platelshika:
                    return markEmptyValue(rowRoot, obj.SCliInn);
                case R.string.kpp_platelshika:
                    return markEmptyValue(rowRoot, obj.SCliKpp);

                case R.string.status_nalogovogo_plateja: {
                    // the description is looked up in the tax status dictionary
                    String code = obj.ndStatus;
                    // A non-empty code starts an asynchronous lookup, and the row text is filled in
                    // later by onLoadFinished. An empty code or a detached fragment hides the row
                    // here.
                    if (!TextUtils.isEmpty(code) && getFragment().isAdded()) {
                        // Each row gets its own callbacks object holding that row's views, so the
                        // result is written into the row that started the lookup.
                        TaxDictionaryLoader taxDictLoader = new TaxDictionaryLoader();
                        taxDictLoader.setRootView(rowRoot);
                        taxDictLoader.setText2View(aq(rowRoot).id(R.id.text2).getView());

                        Bundle args = new Bundle();
                        args.putString(TaxDictionaryLoader.VALUE, obj.ndStatus);
                        // restartLoader drops any loader already under LOADER_STATUS and asks
                        // these callbacks for a new one, so rebinding does not show an older
                        // result.
                        getFragment().getLoaderManager().restartLoader(TaxDictionaryLoader.LOADER_STATUS,
                                args, taxDictLoader);

                        return true; // we are ready
                    } else {
                        return goneIfEmpty(rowRoot, getFragment().isAdded() ? code : null);
                    }
                }

                case R.string.nomer_nalogovogo_dokumenta:
                    return goneIfEmpty(rowRoot, obj.ndNum);
                case R.string.nalogoviy_period:
                    return goneIfEmpty(rowRoot, obj.ndPeriod);
                case R.string.osnovanie_nalogovogo_platja:
                    return goneIfEmpty(rowRoot, obj.ndBasis);
                case R.string.tip_plateja: {
                    String type = obj.ndPaytype;
                    // Works like the tax status row but uses LOADER_TYPE, and a missing dictionary
                    // entry hides the row instead of showing fallback text.
                    if (!TextUtils.isEmpty(type) && getFragment().isAdded()) {
                        TaxDictionaryLoader taxDictLoader = new TaxDictionaryLoader();
                        taxDictLoader.setRootView(rowRoot);
                        taxDictLoader.setText2View(aq(rowRoot).id(R.id.text2).getView());

                        Bundle args = new Bundle();
                        args.putString(TaxDictionaryLoader.VALUE, obj.ndPaytype);
                        getFragment().getLoaderManager().restartLoader(TaxDictionaryLoader.LOADER_TYPE,
                                args, taxDictLoader);
                        return true; // we are ready
                    } else {
                        return goneIfEmpty(rowRoot, getFragment().isAdded() ? type : null);
                    }
                }
                case R.string.ocherednost_plateja:
                    return goneIfEmpty(rowRoot, obj.docQueue);
            }

            return false;
        }

        /**
         * Writes R.string.ne_zadan into the value view for a null or empty field and reports the
         * row as handled. A non-empty value returns false and sets no text.
         */
        private boolean markEmptyValue(View rowRoot, String objValue) {
            if (TextUtils.isEmpty(objValue)) {
                ((TextView) rowRoot.findViewById(R.id.text2)).setText(R.string.ne_zadan);
                return true;
            }
            return false;
        }
    }

    /**
     * Callbacks for one dictionary lookup. onCreateLoader picks the status or type query by loader
     * id, and onLoadFinished writes the description into the stored value view or hides the stored
     * root.
     */
    class TaxDictionaryLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        public static final int LOADER_STATUS = 1;
        public static final int LOADER_TYPE = 2;

        /**
         * The code being looked up. It is set when the loader is created and read by showStatus to
         * choose fallback text.
         */
        String lookupCode;
        View rootView;
        View text2View;
        private static final String VALUE = "VALUE";

        void setRootView(View v) {
            rootView = v;
        }

        void setText2View(View v) {
            text2View = v;
        }

        /**
         * True only when the bundle has a VALUE entry that is neither null nor empty.
         */
        boolean hasValue(Bundle args) {
            return args.containsKey(VALUE) && !TextUtils.isEmpty(args.getString(VALUE));
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // An id other than LOADER_STATUS or LOADER_TYPE leaves loader null, and null is
            // returned.
            if (isFragmentReady() && hasValue(args)) {
                Loader<Cursor> loader = null;

                switch (id) {
                    case LOADER_STATUS:
                        loader = createStatusLoader(args);
                        break;
                    case LOADER_TYPE:
                        loader = createTypeLoader(args);
                        break;
                }

                return loader;
            } else {
                // With no attached fragment or no code, the row is hidden and no loader is
                // returned.
                aq(rootView).gone();
            }

            return null;
        }

        private Loader<Cursor> createStatusLoader(Bundle args) {
            getFragment().startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            lookupCode = args.getString(VALUE);
            // The code is bound as the only argument of the selection code LIKE ?. The refresh
            // animation started above is stopped in onLoadFinished.
            return DictionaryProvider.TaxStatus.buildTaxStatusLoader(activityOf(IbPayRubOperAction.this),
                    /*@formatter:off*/
                  null,
                         "code LIKE ?", new String[] { lookupCode },
                         null,
                         null
                    /*@formatter:on*/);
        }

        private Loader<Cursor> createTypeLoader(Bundle args) {
            getFragment().startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            lookupCode = args.getString(VALUE);
            return DictionaryProvider.TaxTypes.buildTaxTypesLoader(activityOf(IbPayRubOperAction.this),
                    /*@formatter:off*/
                  null,
                         "code LIKE ?", new String[] { lookupCode },
                         null,
                         null
                    /*@formatter:on*/);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        private boolean isFragmentReady() {
            return getFragment() == null || !getFragment().isAdded() ? false : true;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A result that arrives after the fragment is detached is dropped without touching any
            // views.
            if (!isFragmentReady()) return;

            getFragment().stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

            switch (loader.getId()) {
                case LOADER_STATUS:
                    showStatus(data);
                    break;
                case LOADER_TYPE:
                    showType(data);
                    break;
                default:
                    break;
            }

        }

        /**
         * The first matching row is mapped to TaxStatusItem and its description shown. With no
         * match, an empty code hides the row. Otherwise code 13 shows R.string.nalogoviy_platej,
         * 08 or 24 show R.string.inie_plateji_v_budjet, and any other code, for example 01, shows
         * R.string.nebudjetniy_platej.
         */
        private void showStatus(Cursor data) {
            if (data.moveToFirst()) {
                TaxStatusItem m = ParserUtils.mapCursor(data, TaxStatusItem.class);
                aq(text2View).text(m.description);
            } else {
                if (TextUtils.isEmpty(lookupCode)) {
                    aq(rootView).gone();
                } else {

                    if ("13".equals(lookupCode))
                        aq(text2View).text(R.string.nalogoviy_platej);
                    else if ("08".equals(lookupCode) || "24".equals(lookupCode))
                        aq(text2View).text(R.string.inie_plateji_v_budjet);
                    else aq(text2View).text(R.string.nebudjetniy_platej);
                }
            }
        }

        private void showType(Cursor data) {
            // A null or empty cursor hides the row; otherwise only the first row's description is
            // shown.
            if (data == null || !data.moveToFirst()) {
                aq(rootView).gone();
            } else {
                TaxTypesItem m = ParserUtils.mapCursor(data, TaxTypesItem.class);
                aq(text2View).text(m.description);
            }
        }

    }

}
