/*
 * Shows the debt details of one account in three groups of label and value rows: the current debt
 * with its totals, the minimum payment, and the rate and grace-period info. The rows come from the
 * account content provider and are drawn as FormCursorWidget forms, whose values are filled in by
 * three inner binder classes. A CursorLoader queries the provider by account number under one of
 * two ids. A result under the first id leads to a remote current-debt request and, when the rows
 * already hold debt data, a reload under the second id; only a result under the second id is
 * bound. Section visibility, a no-credit view inflated on first need and two refresh animations
 * are switched as these steps run.
 */
package ru.raltenor.ux.ib.debt;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import aspectj.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.FormWidget.FormCursorWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsCursorWidget;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.PhrasesUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Loader callbacks and remote-request callbacks both dispatch on an id; any id not declared in
 * this class throws UnsupportedOperationException. Updatable's performUpdate re-runs the load.
 */
public class DebtAccountDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, Updatable {

    public static final String TAG = DebtAccountDetailFragment.class.getSimpleName();
    /**
     * Argument key for the account number. newInstance leaves it out for an empty number, so
     * accountNumber stays null and onCreateView shows the no-credit view instead of querying.
     */
    public static final String EXTRA_ACCOUNT = "extra_account";
    /**
     * Argument key for the cache flag. onCreate reads it with default false, so arguments without
     * it behave like newInstance(number, false).
     */
    public static final String EXTRA_CACHE = "extra_cache";

    /**
     * Kept so onCreateView can apply a header that setHeader received before the view existed.
     */
    public String header;
    public AppCompatTextView headerView;
    public String accountNumber;
    /**
     * True starts with the second loader id and binds the provider rows directly. False goes
     * through the first id, which also leads to the remote request. performUpdate reuses the same
     * choice.
     */
    public boolean useCache;
    public View rootView;

    /**
     * Both loader ids build the same CursorLoader; only onLoadFinished treats them differently.
     * ACCOUNTS decides about the remote request, and ACCOUNTS_AFTER binds the rows.
     */
    public static final int LOADER_ACCOUNTS = 1;
    public static final int LOADER_ACCOUNTS_AFTER = 2;
    /**
     * Request id handed to RemoteRequest. The onRemote* callbacks accept only this id, and its
     * value differs from both loader ids.
     */
    public static final int TAG_CURRENT_DEBT = 3;
    /**
     * Hold "false" and "true". Provider flags such as is_rep_success are compared against them, in
     * most places ignoring case.
     */
    public static final String FALSE_STRING = Boolean.FALSE.toString();
    public static final String TRUE_STRING = Boolean.TRUE.toString();

    /**
     * Created by showNoCreditView the first time it is needed and added as a child of
     * contentLayout; null means it was never shown.
     */
    public View noCreditView;
    public LinearLayout contentLayout, currentDebtInfoLayout, currentDebtInfoTotalLayout, currentDebtLayout,
            currentDebtTotalLayout, minPayLayout;
    public ImageView minPayDelimiter;
    public TextView minPayHeader, infoHeader;
    public ImageView infoDelimiter;

    /**
     * Defaults useCache to true, so the first load binds provider rows without the first-id pass.
     */
    public static DebtAccountDetailFragment newInstance(String accountNumber) {
        return newInstance(accountNumber, true);
    }

    public static DebtAccountDetailFragment newInstance(String accountNumber, boolean useCache) {
        final DebtAccountDetailFragment fragment = new DebtAccountDetailFragment();
        Bundle arguments = new Bundle();
        if (!TextUtils.isEmpty(accountNumber)) {
            arguments.putString(EXTRA_ACCOUNT, accountNumber);
        }
        arguments.putBoolean(EXTRA_CACHE, useCache);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A null root means the inflated view's own layout_* attributes are not applied; addView in
     * showNoCreditView then gives it contentLayout's default layout params.
     */
    public final View inflateNoCreditView() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(R.layout.tv_hasnt_credit_accs, null);
    }

    /**
     * Switches the header and delimiter above the rate and grace info. In this class bindDebtInfo
     * calls it, and only ever with VISIBLE.
     */
    public final void setInfoVisibility(int visibility) {
        infoDelimiter.setVisibility(visibility);
        infoHeader.setVisibility(visibility);
    }

    /**
     * Order matters in both branches because noCreditView is itself a child of contentLayout, so
     * setContentVisibility changes it too. When showing, all children are hidden first and the
     * no-credit view is made visible afterwards. When hiding, all children are shown first and the
     * no-credit view is then hidden again.
     */
    public final void showNoCreditView(boolean showNoCredit) {
        if (showNoCredit) {
            setContentVisibility(View.GONE);
            if (noCreditView == null) {
                noCreditView = inflateNoCreditView();
                // Added after the other children were hidden, so this is the only visible view in
                // contentLayout.
                contentLayout.addView(noCreditView);
            }
            noCreditView.setVisibility(View.VISIBLE);
        } else {
            setContentVisibility(View.VISIBLE);
            if (noCreditView != null) {
                noCreditView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row layouts without a delimiter_bottom view are left as they are.
     */
    public final void hideBottomDelimiter(View view) {
        final View bottomDelimiter = view.findViewById(R.id.delimiter_bottom);
        if (bottomDelimiter != null) {
            bottomDelimiter.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the debt breakdown and the totals block. Rows whose is_rep_success is not "true" (any
     * case) add nothing, but the cursor still counts as non-empty and ends in
     * showNoCreditView(false). Only a cursor with no rows shows the no-credit view.
     */
    public final void bindCurrentDebt(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Both containers are cleared so a repeated load replaces the rows instead of appending to
        // them.
        currentDebtLayout.removeAllViews();
        currentDebtTotalLayout.removeAllViews();

        if (cursor.moveToFirst()) {

            // Titles and columns are parallel arrays of six entries each, so po_overdraftu labels
            // tbl_rest_cred, and so on down to otchetnaya_summa_zadoljennosti for debt_tot.
            final int[] currentDebtColumnsTitle = { R.string.po_overdraftu, R.string.lgotnaya_zadoljenost,
                    R.string.nelgotnaya_zafoljennost, R.string.nepogashennie_protsenti,
                    R.string.nepogashennie_commissii, R.string.otchetnaya_summa_zadoljennosti };

            final String[] currentDebtColumns = { "tbl_rest_cred", "tbl_ost_ssud_discount", "tbl_ost_ssud_nodiscount",
                    "tbl_percthis_sum", "tbl_comm", "debt_tot", };

            final int[] debtTotalColumnsTitle = { R.string.obshaya_summa_tekushaya_summa_zadoljennosti,
                    R.string.mesiats_neprerivnoy_zadoljennosti, R.string.informaciya_o_pogashenii_zadoljennosti };

            // Three entries each, in the same order as debtTotalColumnsTitle. txt_grace_send comes
            // right after month_cont_debt, which is why DebtBinder hides the month row's delimiter
            // when the grace text is empty.
            final String[] debtTotalColumns = { "amnt_sum", "month_cont_debt", "txt_grace_send", };

            // One params object serves both forms of every row. The layout id, titles and columns
            // are all set again before each FormCursorWidget is built from it.
            final ParamsCursorWidget currentDebt = new ParamsCursorWidget(Params.createDefaultParams());

            currentDebt.setLayoutType(Params.LayoutType.LINEAR);
            currentDebt.setOrientation(Params.Orientation.VERTICAL);
            currentDebt.setNullAccepted(false);
            do {
                // Reads the success flag of the current row; do/while visits every row once,
                // starting at the first.
                final String repSuccess = getColumnStr(cursor, "is_rep_success");
                FormCursorWidget currentDebtForm;
                if (TRUE_STRING.equalsIgnoreCase(repSuccess)) {
                    currentDebt.setNameValueLayoutId(R.layout.list_debt_account_detail_info);
                    currentDebt.setColumnNames(currentDebtColumnsTitle);
                    currentDebt.setColumns(currentDebtColumns);
                    currentDebtForm = new FormCursorWidget(getActivity(), cursor, currentDebt);
                    currentDebtForm.setFormBinder(new DebtBinder());
                    currentDebtLayout.addView(currentDebtForm);
                    // The container is only ever made visible here. A form with no visible element
                    // leaves the container as it was.
                    if (currentDebtForm.hasVisibleElement()) {
                        currentDebtLayout.setVisibility(View.VISIBLE);
                    }

                    currentDebt.setNameValueLayoutId(R.layout.list_debt_account_detail);
                    currentDebt.setColumnNames(debtTotalColumnsTitle);
                    currentDebt.setColumns(debtTotalColumns);
                    currentDebtForm = new FormCursorWidget(getActivity(), cursor, currentDebt);
                    currentDebtForm.setFormBinder(new DebtBinder());
                    currentDebtTotalLayout.addView(currentDebtForm);
                    if (currentDebtForm.hasVisibleElement()) {
                        currentDebtTotalLayout.setVisibility(View.VISIBLE);
                    }

                }
            } while (cursor.moveToNext());
            // Reached for any non-empty cursor, even when no row passed the success check.
            showNoCreditView(false);
        } else {
            showNoCreditView(true);
        }
    }

    /**
     * Builds up to three forms for each successful row. Rates and grace status go into
     * currentDebtInfoLayout, limit and minimum-payment obligation go into
     * currentDebtInfoTotalLayout, and the grace conditions plus a delimiter go back into
     * currentDebtInfoLayout. All forms share one CreditInfoBinder and one params object.
     */
    public final void bindDebtInfo(Cursor cursor) {

        if (cursor == null) {
            return;
        }

        currentDebtInfoLayout.removeAllViews();
        currentDebtInfoTotalLayout.removeAllViews();

        if (cursor.moveToFirst()) {

            // Five titles paired in order with the five columns below. CreditInfoBinder formats
            // some of these from other fields too, such as debt_tot and currency.
            final int[] returnType = { R.string.tekushaya_stavka, R.string.stavka_sled_mesiats,
                    R.string.srok_lgotnogo_perioda_oplaty, R.string.summa_neobhodimaya_dlya_vypolneniya_lgot_perioda,
                    R.string.lgotniy_period_oplati_po, };

            final String[] returnTypeColumns = { "credit_rate", "credit_rate_next_month", "is_grace_period_ended",
                    "grace_rest", "grace_date", };

            final int[] returnTypeInfo = { R.string.credit_limit, R.string.obyazatelstv_po_vneseniyu_min_plateja };
            final String[] returnTypeInfoColumns = { "credit_limit", "min_payment_amount" };

            final int[] returnTypeGraceDetail = { R.string.usloviya_lgotnogo_perioda_oplati };
            final String[] returnTypeGraceDetailColumns = { "is_grace_period_completed" };

            // setNullAccepted is not called on this params object, unlike in the other two bind
            // methods, so the setting from createDefaultParams applies.
            final ParamsCursorWidget currentDebtInfo = new ParamsCursorWidget(Params.createDefaultParams());
            currentDebtInfo.setLayoutType(Params.LayoutType.LINEAR);
            currentDebtInfo.setOrientation(Params.Orientation.VERTICAL);
            final CreditInfoBinder creditInfoBinder = new CreditInfoBinder();

            do {
                final String repSuccess = getColumnStr(cursor, "is_rep_success");
                FormCursorWidget currentDebtForm;

                if (TRUE_STRING.equalsIgnoreCase(repSuccess)) {
                    currentDebtInfo.setNameValueLayoutId(R.layout.list_debt_account_detail);
                    currentDebtInfo.setColumnNames(returnType);
                    currentDebtInfo.setColumns(returnTypeColumns);
                    currentDebtForm = new FormCursorWidget(getActivity(), cursor, currentDebtInfo);
                    currentDebtForm.setFormBinder(creditInfoBinder);
                    currentDebtInfoLayout.addView(currentDebtForm);
                    if (currentDebtForm.hasVisibleElement()) {
                        currentDebtInfoLayout.setVisibility(View.VISIBLE);
                        setInfoVisibility(View.VISIBLE);
                    }

                    // The second form keeps list_debt_account_detail from the first; only the
                    // titles and columns change.
                    currentDebtInfo.setColumnNames(returnTypeInfo);
                    currentDebtInfo.setColumns(returnTypeInfoColumns);
                    currentDebtForm = new FormCursorWidget(getActivity(), cursor, currentDebtInfo);
                    currentDebtForm.setFormBinder(creditInfoBinder);
                    currentDebtInfoTotalLayout.addView(currentDebtForm);
                    if (currentDebtForm.hasVisibleElement()) {
                        currentDebtInfoTotalLayout.setVisibility(View.VISIBLE);
                        setInfoVisibility(View.VISIBLE);
                    }

                    // With a grace date, the conditions row uses the info layout; without one, it
                    // keeps list_debt_account_detail. Each loop pass resets the layout at its
                    // first form, so this choice does not carry into the next row.
                    final String graceDate = ParserUtils.getColumnStr(cursor, "grace_date");
                    if (!TextUtils.isEmpty(graceDate)) {
                        currentDebtInfo.setNameValueLayoutId(R.layout.list_debt_account_detail_info);
                    }

                    currentDebtInfo.setColumnNames(returnTypeGraceDetail);
                    currentDebtInfo.setColumns(returnTypeGraceDetailColumns);
                    currentDebtForm = new FormCursorWidget(getActivity(), cursor, currentDebtInfo);
                    currentDebtForm.setFormBinder(creditInfoBinder);
                    currentDebtInfoLayout.addView(currentDebtForm);

                    // Passing the container as root attaches the delimiter to it. It is added
                    // after every grace form, whether or not that form turns out visible.
                    View.inflate(getActivity(), R.layout.delimiter_horizontal, currentDebtInfoLayout);
                    if (currentDebtForm.hasVisibleElement()) {
                        currentDebtInfoLayout.setVisibility(View.VISIBLE);
                        setInfoVisibility(View.VISIBLE);
                    }
                }
            } while (cursor.moveToNext());

            showNoCreditView(false);
        } else {
            showNoCreditView(true);
        }
    }

    /**
     * Adds two forms for each successful row: one for the amount and due-date row, one for the
     * deposit status. The header, delimiter and container appear together through
     * setContentVisibilityMinPay as soon as either form has a visible element.
     */
    public final void bindMinPay(Cursor cursor) {

        if (cursor == null) {
            return;
        }

        minPayLayout.removeAllViews();

        // Built before the empty-cursor check. setNullAccepted(false) covers both min-pay forms of
        // every row.
        final ParamsCursorWidget minPay = new ParamsCursorWidget(Params.createDefaultParams());
        minPay.setLayoutType(Params.LayoutType.LINEAR);
        minPay.setOrientation(Params.Orientation.VERTICAL);
        minPay.setNullAccepted(false);

        if (cursor.moveToFirst()) {
            // min_pay_lastpay is drawn by MinPayBinder.bindGraceSendText, which shows
            // txt_grace_send in that row instead of the column's own value.
            final int[] minPayColumnsTitle = { R.string.summa_minimalnogo_plateja,
                    R.string.nachinaya_s_xxx_na_kartchet_zachislena_summa_xxx, };
            final String[] minPayColumns = { "min_pay_sum", "min_pay_lastpay" };

            final int[] minPayInfoColumnsTitle = { R.string.minimalniy_platej_ne_vnesen, };
            final String[] minPayInfoColumns = { "is_min_pay_deposited" };

            final MinPayBinder minPayBinder = new MinPayBinder();
            do {
                final String repSuccess = getColumnStr(cursor, "is_rep_success");
                if (TRUE_STRING.equalsIgnoreCase(repSuccess)) {
                    minPay.setNameValueLayoutId(R.layout.list_debt_account_detail);
                    minPay.setColumnNames(minPayColumnsTitle);
                    minPay.setColumns(minPayColumns);
                    final FormCursorWidget minPayForm = new FormCursorWidget(getActivity(), cursor, minPay);
                    minPayForm.setFormBinder(minPayBinder);
                    minPayLayout.addView(minPayForm);
                    if (minPayForm.hasVisibleElement()) {
                        setContentVisibilityMinPay(View.VISIBLE);
                    }

                    // The deposit row switches to the info layout only when is_debt_tot_calced is
                    // "true" (any case). Otherwise it keeps list_debt_account_detail from the
                    // first form.
                    final String isDebtTotCalced = ParserUtils.getColumnStr(cursor, "is_debt_tot_calced");

                    if (TRUE_STRING.equalsIgnoreCase(isDebtTotCalced)) {
                        minPay.setNameValueLayoutId(R.layout.list_debt_account_detail_info);
                    }

                    minPay.setColumnNames(minPayInfoColumnsTitle);
                    minPay.setColumns(minPayInfoColumns);
                    final FormCursorWidget minPayDetailForm = new FormCursorWidget(getActivity(), cursor, minPay);
                    minPayDetailForm.setFormBinder(minPayBinder);
                    minPayLayout.addView(minPayDetailForm);
                    if (minPayDetailForm.hasVisibleElement()) {
                        setContentVisibilityMinPay(View.VISIBLE);
                    }
                }
            } while (cursor.moveToNext());
            showNoCreditView(false);
        } else {
            showNoCreditView(true);
        }
    }

    /**
     * Expects the arguments bundle set by newInstance. The account key may be missing, in which
     * case accountNumber stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(EXTRA_ACCOUNT)) {
            accountNumber = getArguments().getString(EXTRA_ACCOUNT);
        }
        useCache = getArguments().getBoolean(EXTRA_CACHE, false);
    }

    /**
     * Any other id throws. Both known ids share one loader factory, whose side effects on the view
     * run on every creation.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Loader<Cursor> loader;
        switch (id) {
        case LOADER_ACCOUNTS:
        case LOADER_ACCOUNTS_AFTER:
            loader = createAccountLoader();
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id=" + id);
        }
        return loader;
    }

    /**
     * Looks up every container the bind methods fill, so the loads must not finish before this
     * runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_debtaccountdetail, container, false);

        headerView = (AppCompatTextView) rootView.findViewById(R.id.ctv_header);
        contentLayout = rootView.findViewById(R.id.ll_debtContent);
        currentDebtLayout = rootView.findViewById(R.id.ll_currentDebt);
        currentDebtTotalLayout = rootView.findViewById(R.id.ll_currentDebtTotal);
        minPayLayout = rootView.findViewById(R.id.ll_currentDebtMinPay);
        currentDebtInfoLayout = rootView.findViewById(R.id.ll_currentDebtInfo);
        currentDebtInfoTotalLayout = rootView.findViewById(R.id.ll_currentDebtInfoTotal);
        minPayDelimiter = rootView.findViewById(R.id.iv_currentDebtMinPayDelimiter);
        minPayHeader = rootView.findViewById(R.id.tv_currentDebtMinPayHeader);
        infoDelimiter = rootView.findViewById(R.id.iv_currentDebtInfoDelimiter);
        infoHeader = rootView.findViewById(R.id.tv_currentDebtInfoHeader);

        // Without an account number, no query is made and no animation starts; the no-credit view
        // is shown at once.
        if (!TextUtils.isEmpty(accountNumber)) {
            restartAccountsLoader(useCache);
        } else {
            showNoCreditView(true);
        }

        // Applies a header stored by an earlier setHeader call.
        if (!TextUtils.isEmpty(header)) {
            headerView.setText(header);
        }

        return rootView;
    }

    /**
     * A reset removes the cursor data, so every direct child of contentLayout is hidden.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        case LOADER_ACCOUNTS:
        case LOADER_ACCOUNTS_AFTER:
            setContentVisibility(View.GONE);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onRemoteError(int id, Bundle extras) {
        switch (id) {
        case TAG_CURRENT_DEBT:
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            getLoaderManager().restartLoader(LOADER_ACCOUNTS_AFTER, Bundle.EMPTY, this);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onRemoteFinished(int id, Bundle extras) {
        switch (id) {
        case TAG_CURRENT_DEBT:
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            // A finished remote request reloads the provider rows through the AFTER loader, so the
            // refreshed values get bound. An error also reloads through the AFTER loader, so the
            // cached rows are bound and the spinner is stopped.
            getLoaderManager().restartLoader(LOADER_ACCOUNTS_AFTER, Bundle.EMPTY, this);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    /**
     * Shows the progress-bar animation while the current-debt request runs; finished and error
     * both stop it. The custom-view animation is a separate one, started by createAccountLoader.
     */
    @Override
    public void onRemoteRunning(int id, Bundle extras) {
        switch (id) {
        case TAG_CURRENT_DEBT:
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    /**
     * Holds the account numbers collected in handleAccountsLoaded. On cancel it starts the
     * current-debt request for all of them under TAG_CURRENT_DEBT, and this fragment handles that
     * request's onRemote* callbacks.
     */
    public class AccountsCancelCallback implements CancelMessageBoxesController.CancelCallback {

        public final String[] arg;

        public AccountsCancelCallback(String[] arg) {
            this.arg = arg;
        }

        @Override
        public void onCancel() {
            RemoteRequest.startGetCurrentDebt(DebtAccountDetailFragment.this, TAG_CURRENT_DEBT, this.arg);
        }
    }

    /**
     * Reloads with the same cache choice as the first load. True only rebinds provider rows; false
     * also passes through handleAccountsLoaded and its remote request.
     */
    @Override
    public void performUpdate() {
        restartAccountsLoader(useCache);
    }

    /**
     * Stores the text for a later onCreateView and sets it at once if the header view already
     * exists.
     */
    public void setHeader(String header) {
        this.header = header;
        if (headerView != null) {
            headerView.setText(header);
        }
    }

    /**
     * true maps to LOADER_ACCOUNTS_AFTER and false to LOADER_ACCOUNTS. restartLoader replaces any
     * earlier loader under that id, so each call gives a fresh query.
     */
    public final void restartAccountsLoader(boolean restart) {
        getLoaderManager().restartLoader(restart ? LOADER_ACCOUNTS_AFTER : LOADER_ACCOUNTS, Bundle.EMPTY, this);
    }

    /**
     * Runs each time either id is created. It hides the content, starts the custom-view animation,
     * then queries the account URI for rows whose number equals accountNumber, with default
     * projection and order. The animation is stopped in handleAccountsAfterLoaded or in the empty
     * branch of handleAccountsLoaded.
     */
    public final Loader<Cursor> createAccountLoader() {
        setContentVisibility(View.GONE);
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        return new CursorLoader(getActivity(), RaltenorContract.Account.URI_CONTENT, null,
                "number = ?", new String[] { accountNumber }, null);
    }

    /**
     * Formats the rate, limit and grace rows built by bindDebtInfo. bindValue matches the column
     * name ignoring case and returns false for any column it does not list.
     */
    public class CreditInfoBinder extends FormCursorWidget.FormCursorBinder {

        @Override
        public boolean bindValue(View view, Map<String, String> cursor, String column) {

            if ("min_payment_amount".equalsIgnoreCase(column)) {
                return bindMinPayInfo(view, cursor);
            }

            if ("credit_limit".equalsIgnoreCase(column)) {
                return bindCreditLimit(view, cursor);
            }

            if ("credit_rate".equalsIgnoreCase(column)) {
                return bindCreditRate(view, cursor);
            }

            if ("credit_rate_next_month".equalsIgnoreCase(column)) {
                return bindCreditRateNextMonth(view, cursor);
            }

            if ("is_grace_period_completed".equalsIgnoreCase(column)) {
                return bindGraceCompleted(view, cursor);
            }

            if ("is_grace_period_ended".equalsIgnoreCase(column)) {
                return bindGraceEnded(view, cursor);
            }

            if ("grace_date".equalsIgnoreCase(column)) {
                return bindGraceDate(view, cursor);
            }

            if ("grace_rest".equalsIgnoreCase(column)) {
                return bindGraceRest(view, cursor);
            }

            return false;
        }

        /**
         * An empty grace_rest hides the whole row. Otherwise text2 gets the cleaned amount, a
         * space and the currency name.
         */
        public final boolean bindGraceRest(View view, Map<String, String> cursor) {
            final String graceRest = cursor.get("grace_rest");
            if (TextUtils.isEmpty(graceRest)) {
                view.setVisibility(View.GONE);
                return true;
            }

            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(graceRest));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));

            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        /**
         * Parses grace_date with DateUtils.FORMAT, moves it to the end of that day and shows it in
         * DDMMYYYY form inside the x_g_ template. A parse failure is logged and leaves text2
         * empty. Both outcomes hide the bottom delimiter, while an empty date hides the row before
         * getting there.
         */
        public final boolean bindGraceDate(View view, Map<String, String> cursor) {
            final String sd = cursor.get("grace_date");
            if (TextUtils.isEmpty(sd)) {
                view.setVisibility(View.GONE);
                return true;
            }

            final TextView percent = (TextView) view.findViewById(R.id.text2);
            try {
                final Date date = DateUtils.FORMAT.parse(sd);
                final Calendar calendar = DateUtils.getCalendar();
                calendar.setTime(date);
                final Calendar dayEnd = DateUtils.setDayEnd(calendar);
                percent.setText(getString(R.string.x_g_, DateUtils.DDMMYYYY_FORMAT.format(dayEnd.getTime())));
            } catch (ParseException e) {
                Logger.e(e);
                percent.setText("");
            }
            hideBottomDelimiter(view);
            return true;
        }

        /**
         * The row shows only for a debt of 0.01 or more. A missing, unparseable or smaller
         * debt_tot hides it: "0.005" hides the row, "120.50" shows it.
         */
        public final boolean bindGraceEnded(View view, Map<String, String> cursor) {
            final String debtTot = cursor.get("debt_tot");
            Double dDebtTot = null;
            if (!TextUtils.isEmpty(debtTot)) {
                try {
                    dDebtTot = Double.parseDouble(debtTot);
                } catch (Exception e) {
                }
            }

            if (dDebtTot == null || dDebtTot < 0.01) {
                view.setVisibility(View.GONE);
                return true;
            }

            final TextView percent = (TextView) view.findViewById(R.id.text2);
            // zakonchilsya only when is_grace_period_ended equals "true" ignoring case; null or
            // any other value gives ne_zakonchilsya.
            final int agree = Boolean.TRUE.toString().equalsIgnoreCase(cursor
                    .get("is_grace_period_ended")) ? R.string.zakonchilsya
                    : R.string.ne_zakonchilsya;

            percent.setText(agree);
            return true;
        }

        /**
         * Appends the completion status to whatever text1 already holds and puts a days-left
         * phrase in text2. A missing or unparseable debt_tot stays 0.0, so it counts as completed,
         * the same as a debt below 0.01 or an is_grace_period_completed of "true".
         */
        public final boolean bindGraceCompleted(View view, Map<String, String> cursor) {

            final TextView percent = (TextView) view.findViewById(R.id.text2);
            final TextView name = (TextView) view.findViewById(R.id.text1);

            final String agree = cursor.get("is_grace_period_completed");
            String nameText = name.getText().toString();

            final String debtTotString = cursor.get("debt_tot");
            Double debtTotal = 0.0;
            if (!TextUtils.isEmpty(debtTotString)) {
                try {
                    debtTotal = Double.parseDouble(debtTotString);
                } catch (Exception e) {
                }
            }

            // Completed branch: approve icon and vipolneno, with the bottom delimiter hidden only
            // when grace_date is empty. Other branch: ne_vypolneno, and the delimiter is always
            // hidden.
            if (debtTotal < 0.01 || trueString().equalsIgnoreCase(agree)) {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approve, 0, 0, 0);
                nameText += " " + getString(R.string.vipolneno);

                final String graceDateStr = cursor.get("grace_date");
                if (TextUtils.isEmpty(graceDateStr)) {
                    hideBottomDelimiter(view);
                }
            } else {
                nameText += " " + getString(R.string.ne_vypolneno);
                hideBottomDelimiter(view);
            }
            name.setText(nameText);
            // text2 is cleared first, so it stays empty when showDaysLeft returns early on a
            // missing, past or unparseable date.
            percent.setText("");
            final String graceDate = cursor.get("grace_date");
            final String currDate = cursor.get("available_to_date");
            showDaysLeft(percent, graceDate, currDate);
            return true;
        }

        /**
         * Hides the row when the cleaned next-month rate is empty. Otherwise the row is set
         * visible again, and text2 gets a trend icon compared with credit_rate.
         */
        public final boolean bindCreditRateNextMonth(View view, Map<String, String> cursor) {
            final String nextRate = cleanNumberString(cursor.get("credit_rate_next_month"));
            if (TextUtils.isEmpty(nextRate)) {
                view.setVisibility(View.GONE);
                return true;
            }

            view.setVisibility(View.VISIBLE);

            final String currRate = cleanNumberString(cursor.get("credit_rate"));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            setTrendIcon(percent, currRate, nextRate);
            // Passes through toNumberString, so a cleaned value of "12,5" is shown as "12.5%".
            percent.setText(toNumberString(nextRate) + "%");
            return true;
        }

        /**
         * Shows the cleaned credit_limit, a space and the currency name; this method never hides
         * the row.
         */
        public final boolean bindCreditLimit(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get("credit_limit")));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        /**
         * Appends "%" to the cleaned credit_rate. There is no empty check here, unlike
         * bindCreditRateNextMonth.
         */
        public final boolean bindCreditRate(View view, Map<String, String> cursor) {
            final String percentString = cleanNumberString(cursor.get("credit_rate"));
            final String percentValue = percentString + "%";
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(percentValue);
            return true;
        }

        /**
         * is_debt_tot_calced is compared with "false" case-sensitively here, while MinPayBinder
         * ignores case. A zero, empty or unparseable debt_tot also leads to net.
         */
        public final boolean bindMinPayInfo(View view, Map<String, String> cursor) {
            final String isDebtTotCalcedStr = cursor.get("is_debt_tot_calced");
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            // Если не задолженность не определена, значит нет эл-та задолженности, значит и обязательства по
            // внесению мин платежа нет
            if (falseString().equals(isDebtTotCalcedStr) || parseDebtTotal(cursor.get("debt_tot")) == 0) {
                percent.setText(R.string.net);
                return true;
            }

            // A "false" deposit flag (any case) fills x_x_do_x with the remaining amount, the
            // currency name and the last-pay date as dd.MM.yyyy. Any other value, null included,
            // shows otsutstvuut.
            final String isMinPayDeposited = cursor.get("is_min_pay_deposited");
            if (falseString().equalsIgnoreCase(isMinPayDeposited)) {
                final String restPay = cleanNumberString(cursor.get("min_pay_rest"));
                final String currName = getCurrName(cursor.get("currency"));
                final String lastPay = DateUtils.convert(cursor.get("min_pay_lastpay"), "dd.MM.yyyy");
                final String template = getString(R.string.x_x_do_x, restPay, currName, lastPay);
                percent.setText(template);
            } else {
                percent.setText(R.string.otsutstvuut);
            }
            return true;
        }

        /**
         * Turns commas into dots, then drops every character except digits, '.', ',' and '-'. For
         * example "12,5 %" becomes "12.5". Null is returned unchanged.
         */
        public final String toNumberString(String text) {
            if (text == null)
                return text;
            return text.replaceAll(",", ".").replaceAll("[^0-9.,-]", "");
        }

        /**
         * Sets icon_up when the next rate is higher, icon_down when it is lower, and clears the
         * left drawable when they are equal; 12 then 15 gives icon_up.
         */
        public final void setTrendIcon(TextView view, String currRate, String nextRate) {
            if (TextUtils.isEmpty(currRate) || TextUtils.isEmpty(nextRate)) {
                return;
            }
            final String currNumberString = toNumberString(currRate);
            final String nextNumberString = toNumberString(nextRate);
            if (TextUtils.isEmpty(currNumberString) || TextUtils.isEmpty(nextNumberString)) {
                return;
            }

            final Float currValue = Float.parseFloat(currNumberString);
            final Float nextValue = Float.parseFloat(nextNumberString);
            // A rate of zero or below leaves the drawable unchanged, as does empty input before or
            // after toNumberString.
            if (currValue == null || nextValue == null || currValue <= 0 || nextValue <= 0) {
                return;
            }

            final int drawable = currValue < nextValue ? R.drawable.icon_up : currValue > nextValue ? R.drawable.icon_down
                    : 0;
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }

        /**
         * Counts from available_to_date when that is present, otherwise from now, up to the end of
         * the grace day. A gap of zero or less, or a parse failure, leaves the view's text
         * unchanged.
         */
        @Log
        public final void showDaysLeft(TextView view, String graceDate, String currDate) {
            if (TextUtils.isEmpty(graceDate)) {
                return;
            }
            try {
                final Calendar calendar = DateUtils.getNowCalendar();
                if (!TextUtils.isEmpty(currDate)) {
                    final Date date = DateUtils.FORMAT.parse(currDate);
                    calendar.setTime(date);
                }

                final Date date = DateUtils.FORMAT.parse(graceDate);

                final Calendar calendarEnd = DateUtils.getCalendar();
                calendarEnd.setTime(date);

                final long wasLeft = DateUtils.setDayEnd(calendarEnd).getTimeInMillis() - calendar.getTimeInMillis();
                if (wasLeft <= 0) {
                    return;
                }
                // Whole days come from integer division of the millisecond gap. For example, 36
                // hours gives 1 day, and 20 hours gives 0, which shows segodnya_posledniy_den.
                final long diffDays = (wasLeft / 1000) / 60 / 60 / 24;
                Logger.e(getLogTag(), "Grace date diff:" + wasLeft + " + daysDiff: " + diffDays);
                if (diffDays <= 0) {
                    view.setText(R.string.segodnya_posledniy_den);
                    return;
                }

                // PhrasesUtils.numerals picks one of three resource forms by diffDays, for both
                // the noun and the verb. The text reads verb, number, noun.
                final String numeralEndString = PhrasesUtils.numerals(getActivity(), diffDays, R.string.den,
                        R.string.dnya, R.string.dney);
                final String wasLeftString = PhrasesUtils.numerals(getActivity(), diffDays, R.string.ostalsya,
                        R.string.ostalos, R.string.ostalos);

                view.setText(wasLeftString + " " + diffDays + " " + numeralEndString);
            } catch (ParseException e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Formats the rows built by bindMinPay. Column names are matched ignoring case, and columns
     * not listed return false.
     */
    public class MinPayBinder extends FormCursorWidget.FormCursorBinder {
        @Override
        public boolean bindValue(View view, Map<String, String> cursor, String column) {

            if ("min_pay_sum".equalsIgnoreCase(column)) {
                return bindMinPaySum(view, cursor, column);
            }

            if ("min_pay_lastpay".equalsIgnoreCase(column)) {
                return bindGraceSendText(view, cursor);
            }

            if ("is_min_pay_deposited".equalsIgnoreCase(column)) {
                return bindMinPayDeposited(view, cursor);
            }

            return false;
        }

        /**
         * Hides the bottom delimiter on every path and always hides text2, so the whole message
         * sits in text1.
         */
        public final boolean bindMinPayDeposited(View view, Map<String, String> cursor) {

            final String isDebtTotCalcedStr = cursor.get("is_debt_tot_calced");
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            final TextView name = (TextView) view.findViewById(R.id.text1);

            hideBottomDelimiter(view);

            // Если не задолженность не определена, значит нет эл-та задолженности, значит и обязательства по
            // внесению мин платежа нет
            if (falseString().equalsIgnoreCase(isDebtTotCalcedStr) || parseDebtTotal(cursor.get("debt_tot")) == 0) {
                // No obligation applies when is_debt_tot_calced is "false" in any case, or when
                // debt_tot is zero, empty or unparseable.
                name.setText(R.string.obyazatelstv_po_vneseniyu_min_plateja_net);
                name.setVisibility(View.VISIBLE);
                percent.setVisibility(View.GONE);
                return true;
            }

            percent.setVisibility(View.GONE);
            final String isDeposited = cursor.get("is_min_pay_deposited");
            // A "false" deposit flag builds an HTML message from the remaining amount, the raw
            // currency column rather than getCurrName, and the last-pay date as dd.MM.yyyy. Any
            // other value, null included, shows minimalniy_platej_vnesen.
            if (falseString().equalsIgnoreCase(isDeposited)) {
                final StringBuilder sb = new StringBuilder();
                sb.append(cleanNumberString(cursor.get("min_pay_rest")));
                sb.append(" ");
                sb.append(cursor.get("currency"));
                final String restPay = sb.toString();

                final String lastPay = DateUtils.convert(cursor.get("min_pay_lastpay"), "dd.MM.yyyy");
                final String minPayNotified = getString(R.string.minimalniy_platej_ne_vnesen, restPay, lastPay);
                name.setText(Html.fromHtml(minPayNotified));
            } else {
                name.setText(R.string.minimalniy_platej_vnesen);
            }

            // The approve icon appears only for an explicit "true", so a null flag gets the
            // deposited text without the icon.
            if (trueString().equalsIgnoreCase(isDeposited)) {
                name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approve, 0, 0, 0);
            }

            return true;
        }

        /**
         * Reads the amount from the column it is given. Text2 gets the cleaned amount, a space and
         * the currency name, and the bottom delimiter is hidden.
         */
        public final boolean bindMinPaySum(View view, Map<String, String> cursor, String column) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get(column)));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            hideBottomDelimiter(view);
            return true;
        }

        /**
         * Used for the min_pay_lastpay column. text1 gets txt_grace_send in place of the title and
         * text2 is hidden; a null txt_grace_send leaves text1 empty.
         */
        public final boolean bindGraceSendText(View view, Map<String, String> cursor) {
            final String graceSend = cursor.get("txt_grace_send");
            final TextView name = (TextView) view.findViewById(R.id.text1);
            name.setText(graceSend);
            view.findViewById(R.id.text2).setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Formats the breakdown and totals rows from bindCurrentDebt. Most values follow one pattern:
     * the cleaned amount, a space and getCurrName(currency) in text2. Columns not listed return
     * false.
     */
    public class DebtBinder extends FormCursorWidget.FormCursorBinder {

        @Override
        public boolean bindValue(View view, Map<String, String> cursor, String column) {

            if ("tbl_rest_cred".equalsIgnoreCase(column)) {
                return bindRestCredit(view, cursor);
            }

            if ("tbl_ost_ssud_discount".equalsIgnoreCase(column)) {
                return bindDiscountedBalance(view, cursor, column);
            }

            if ("tbl_ost_ssud_nodiscount".equalsIgnoreCase(column)) {
                return bindNoDiscountBalance(view, cursor);
            }

            if ("tbl_percthis_sum".equalsIgnoreCase(column)) {
                return bindPercentSum(view, cursor);
            }

            if ("tbl_comm".equalsIgnoreCase(column)) {
                return bindCommission(view, cursor);
            }

            if ("credit_limit".equalsIgnoreCase(column)) {
                return bindCreditLimitRow(view, cursor);
            }

            if ("amnt_sum".equalsIgnoreCase(column)) {
                return bindAmountSum(view, cursor);
            }

            if ("debt_tot".equalsIgnoreCase(column)) {
                return bindDebtTotal(view, cursor);
            }

            if ("month_cont_debt".equalsIgnoreCase(column)) {
                return bindMonthContDebt(view, cursor);
            }

            if ("txt_grace_send".equalsIgnoreCase(column)) {
                return bindGraceSendHeader(view, cursor, column);
            }

            return false;
        }

        public final boolean bindCreditLimitRow(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get("credit_limit")));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        public final boolean bindDebtTotal(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get("debt_tot")));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        /**
         * Shows month_cont_debt as is. txt_grace_send is the next row in debtTotalColumns and is
         * hidden when empty, so this row then hides its own bottom delimiter.
         */
        public final boolean bindMonthContDebt(View view, Map<String, String> cursor) {
            final String monthContDebt = cursor.get("month_cont_debt");
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(monthContDebt);

            final String graceSend = cursor.get("txt_grace_send");
            if (TextUtils.isEmpty(graceSend)) {
                hideBottomDelimiter(view);
            }
            return true;
        }

        public final boolean bindAmountSum(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get("amnt_sum")));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        public final boolean bindCommission(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get("tbl_comm")));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        public final boolean bindDiscountedBalance(View view, Map<String, String> cursor, String column) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get(column)));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        public final boolean bindNoDiscountBalance(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            final String totPart = cleanNumberString(cursor.get("tbl_ost_ssud_nodiscount"));
            sb.append(totPart);
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        public final boolean bindPercentSum(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get("tbl_percthis_sum")));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        public final boolean bindRestCredit(View view, Map<String, String> cursor) {
            final StringBuilder sb = new StringBuilder();
            sb.append(cleanNumberString(cursor.get("tbl_rest_cred")));
            sb.append(" ");
            sb.append(getCurrName(cursor.get("currency")));
            final TextView percent = (TextView) view.findViewById(R.id.text2);
            percent.setText(sb.toString());
            return true;
        }

        /**
         * Always hides the bottom delimiter. Empty text hides the row and returns true; any other
         * text returns false.
         */
        public final boolean bindGraceSendHeader(View view, Map<String, String> cursor, String column) {
            hideBottomDelimiter(view);
            final String graceSend = cursor.get(column);
            if (TextUtils.isEmpty(graceSend)) {
                view.setVisibility(View.GONE);
                return true;
            }
            // On tablets, hides the title and passes MATCH_PARENT, WRAP_CONTENT, 1f and
            // Gravity.LEFT to changeLayoutParams for text2.
            if (isTablet()) {
                view.findViewById(R.id.text1).setVisibility(View.GONE);
                final View viewById = view.findViewById(R.id.text2);
                changeLayoutParams(viewById, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f, Integer.valueOf(Gravity.LEFT));
            }
            return false;
        }
    }

    /**
     * Sends each loader id to its own handler; the first id never binds rows itself.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case LOADER_ACCOUNTS:
            handleAccountsLoaded(cursor);
            break;
        case LOADER_ACCOUNTS_AFTER:
            handleAccountsAfterLoaded(cursor);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * True as soon as any row has is_rep_success "true" ignoring case; a null or empty cursor
     * gives false. It leaves the cursor moved, which is why each bind method starts again with
     * moveToFirst.
     */
    public final boolean hasCreditAccount(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final String repSuccess = getColumnStr(cursor, "is_rep_success");

                if (TRUE_STRING.equalsIgnoreCase(repSuccess)) {
                    return true;
                }
            } while (cursor.moveToNext());
        }
        return false;
    }

    /**
     * Only the first row's tbl_rest_cred decides whether provider data is usable now. If it is
     * present, the content is shown and the second id rebinds the rows. When it is empty, the
     * custom-view animation keeps running until a later second-id load stops it.
     */
    public final void handleAccountsLoaded(Cursor cursor) {
        if (cursor.moveToFirst()) {
            final String tblRestCred = ParserUtils.getColumnStr(cursor, "tbl_rest_cred");

            if (!TextUtils.isEmpty(tblRestCred)) {
                showNoCreditView(false);
                restartAccountsLoader(true);
            }

            // Every row's number is collected, duplicates included, for the current-debt request.
            List<String> accountNumbers = new ArrayList<String>();
            do {
                final String accountNumber = getColumnStr(cursor, "number");
                accountNumbers.add(accountNumber);
            } while (cursor.moveToNext());
            String[] accountNumbersArg = accountNumbers.toArray(new String[accountNumbers.size()]);
            AccountsCancelCallback cancelCallback = new AccountsCancelCallback(accountNumbersArg);
            // stopWithCallback gets a cancel message box built around the callback, and that
            // callback's onCancel starts the request.
            RemoteRequest.stopWithCallback(getActivity(), createCancelMessageBox(cancelCallback));
        } else {
            showNoCreditView(true);
            // Stops the animation here because no second-id load follows an empty result.
            stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        }
    }

    /**
     * Binds in this order: current debt, then minimum payment, then rate and grace info. Each bind
     * clears its own containers and ends with showNoCreditView(false) when the cursor has rows.
     */
    public final void handleAccountsAfterLoaded(Cursor cursor) {
        // Cleared before the check, so old breakdown rows go away even when hasCreditAccount fails
        // and bindCurrentDebt is skipped.
        currentDebtLayout.removeAllViews();
        if (hasCreditAccount(cursor)) {
            bindCurrentDebt(cursor);
            bindMinPay(cursor);
            bindDebtInfo(cursor);
        } else {
            showNoCreditView(true);
        }
        // Both paths stop the custom-view animation started by createAccountLoader.
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
    }

    /**
     * Changes only the direct children of contentLayout, including the no-credit view once it
     * exists.
     */
    public final void setContentVisibility(int visibility) {
        for (int i = 0, l = contentLayout.getChildCount(); i < l; i++) {
            contentLayout.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * Switches the minimum-payment delimiter, header and container together; bindMinPay only ever
     * passes VISIBLE.
     */
    public final void setContentVisibilityMinPay(int visibility) {
        minPayDelimiter.setVisibility(visibility);
        minPayHeader.setVisibility(visibility);
        minPayLayout.setVisibility(visibility);
    }

    public static String getLogTag() {
        return TAG;
    }

    public static String falseString() {
        return FALSE_STRING;
    }

    public static String trueString() {
        return TRUE_STRING;
    }

    /**
     * Null, empty and unparseable strings all give 0, which callers treat as no debt. Callers
     * compare the result with 0 exactly, so "0.001" counts as a debt there.
     */
    private static double parseDebtTotal(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
