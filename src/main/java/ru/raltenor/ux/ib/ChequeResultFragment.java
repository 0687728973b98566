/*
 * Shows a generated account statement: a header with the account summary followed by a list of
 * debt elements, both read from the content provider by account code. The account arrives in
 * ChequeParams arguments. onViewCreated starts the cheque-state loader, and only when that loader
 * returns a row does onLoadFinished build the header and start the debt-element loader, whose
 * cursor then feeds ChequeCursorAdapter. The adapter takes its currency from the cheque state, so
 * the header is bound before any rows are shown. An empty result from either loader switches the
 * screen to the not-found view.
 */
package ru.raltenor.ux.ib;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.raltenor.R;
import ru.raltenor.io.resp.ChequeDebtElement;
import ru.raltenor.io.resp.ChequeState;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 *
 * Фрагмент отрисовки сформированной банковской выписки
 *
 */
public class ChequeResultFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids that onCreateLoader, onLoadFinished and onLoaderReset dispatch on; in the normal
     * flow the cheque loader runs first and starts the debt-element loader.
     */
    public static final int LOADER_CHEQUE = 100;
    public static final int LOADER_DEBT_ELEMENTS = 200;

    /**
     * Bundle key for the account code handed to each loader through restartLoader.
     */
    public static final String EXTRA_ACC_CODE = "extra_acc_code";

    /**
     * Filled in onCreate from the fragment arguments written by newInstance.
     */
    public ChequeParams params;
    public ListView listView;

    public ChequeCursorAdapter adapter;
    public TextView notFoundView;
    /**
     * Header currently attached to listView, kept so that the next cheque load or a loader reset
     * can remove it.
     */
    public View headerView;

    public static ChequeResultFragment newInstance(@NonNull ChequeParams params) {
        ChequeResultFragment fragment = new ChequeResultFragment();
        // The arguments come from ChequeParams.toBundle and are read back with fromBundle in
        // onCreate, so the account stays with the fragment's arguments.
        Bundle args = params.toBundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            params = new ChequeParams();
            params.fromBundle(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_chequeresult, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts with no cursor and is attached to listView only once debt elements
        // arrive.
        adapter = new ChequeCursorAdapter(null);

        notFoundView = (TextView) view.findViewById(R.id.tv_notFound);
        listView = (ListView) view.findViewById(R.id.lv_chequeList);

        // Starts the load chain; the header and the rows are filled asynchronously in
        // onLoadFinished.
        loadCheque();
    }

    public final void loadCheque() {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACC_CODE, params.account);
        // restartLoader drops any earlier cheque loader, so each call queries again with the
        // current account.
        getLoaderManager().restartLoader(LOADER_CHEQUE, bundle, this);
    }

    public final void loadDebtElements() {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACC_CODE, params.account);
        // Called from the cheque branch of onLoadFinished; it restarts the debt loader in the same
        // way, with the same account.
        getLoaderManager().restartLoader(LOADER_DEBT_ELEMENTS, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_CHEQUE:
                // Both branches start the custom-view refresh animation, which onLoadFinished
                // stops for the same id. Each branch filters its table by acc_code, with the
                // account from the bundle as the only selection argument.
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                String accCode = args.getString(EXTRA_ACC_CODE);
                String sel = "acc_code = ? ";
                String[] selArgs = new String[]{accCode};
                return new CursorLoader(getActivity(), RaltenorContract.ChequeState.URI_CONTENT, null, sel, selArgs, null);
            case LOADER_DEBT_ELEMENTS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                String accCode2 = args.getString(EXTRA_ACC_CODE);
                String sel2 = "acc_code = ? ";
                String[] selArgs2 = new String[]{accCode2};
                return new CursorLoader(getActivity(), RaltenorContract.ChequeDebtElements.URI_CONTENT, null, sel2, selArgs2, null);
        }
        // Any id other than the two loader constants is rejected.
        throw new UnsupportedOperationException("no such loader with id=" + id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_CHEQUE:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                // Only the first row is mapped, so further rows with the same account code are
                // ignored.
                if (data != null && (data.getCount() > 0) && data.moveToFirst()) {
                    ChequeState entity = ParserUtils.mapCursor(data, ChequeState.class);
                    // The currency is set before the rows load, because getView formats every
                    // amount with it.
                    adapter.setCurrName(entity.currency);
                    if (headerView != null)
                        listView.removeHeaderView(headerView);
                    headerView = bindHeader(entity);
                    // The adapter is detached here and re-attached only when debt elements load,
                    // so old rows are not shown under the new header.
                    listView.setAdapter(null);
                    // Each cheque load replaces the previous header view, so repeated loads keep
                    // a single header.
                    listView.addHeaderView(headerView);
                    // The debt-element query starts only after a cheque row exists, so an account
                    // without a statement never reaches the row list.
                    loadDebtElements();
                } else {
                    // A missing or empty cheque shows the not-found text and hides the list, and
                    // the debt loader is not started.
                    showEmptyState();
                }
                break;
            case LOADER_DEBT_ELEMENTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                if (data != null && (data.getCount() > 0)) {
                    // swapCursor leaves the returned old cursor open, so closing it stays with the
                    // loader.
                    adapter.swapCursor(data);
                    // The adapter is set only after the cheque branch has added the header.
                    listView.setAdapter(adapter);
                    showContent();
                } else {
                    showEmptyState();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // There is no break after the cheque case, so resetting the cheque loader removes the
        // header and detaches the adapter, then falls into the debt case and clears the cursor
        // too.
        switch (loader.getId()) {
            case LOADER_CHEQUE:
                // There is nothing to remove when no cheque row was ever bound.
                if (headerView != null && listView != null) {
                    listView.removeHeaderView(headerView);
                    adapter.swapCursor(null);
                    listView.setAdapter(null);
                }
            case LOADER_DEBT_ELEMENTS:
                if (adapter != null)
                    adapter.swapCursor(null);
                break;
        }
    }

    public final View bindHeader(ChequeState entity) {
        // A new header is inflated on each call rather than reused, so the caller must remove the
        // previous header first.
        ChequeHeaderHolder holder = new ChequeHeaderHolder();
        View view = View.inflate(getActivity(), R.layout.item_cheque_header, null);
        holder.init(view);

        // Each row hides when its value is missing: text rows through setTextOrHide, amount rows
        // through setAmountOrHide.
        setTextOrHide(entity.accCode, holder.accCodeText, holder.accCodeLayout);
        bindPeriod(entity, holder);
        setAmountOrHide(entity.creditLimit, entity.currency, holder.creditLimitText, holder.creditLimitLayout);
        // A null rate gives null text, which setTextOrHide turns into a hidden row; otherwise the
        // cleanNumberDouble text gets a % suffix.
        setTextOrHide(entity.creditRate == null ? null : cleanNumberDouble(entity.creditRate) + "%", holder.creditRateText, holder.creditRateLayout);
        bindMinimalPay(entity, holder);
        bindGracePay(entity, holder);
        bindDebtSum(entity, holder);
        return view;
    }

    public final void bindDebtSum(ChequeState entity, ChequeHeaderHolder holder) {
        setAmountOrHide(entity.debtSum, entity.currency, holder.debtSumText, holder.debtSumLayout);
        // The flag is a Boolean wrapper, and null counts as not calculated, so the note is hidden.
        if (entity.debtSumHasBeenCalculated != null && entity.debtSumHasBeenCalculated)
            holder.debtCalculatedText.setVisibility(View.VISIBLE);
        else
            holder.debtCalculatedText.setVisibility(View.GONE);
    }

    public final void bindGracePay(ChequeState entity, ChequeHeaderHolder holder) {
        // The whole grace block hides when there is no condition text; the period row inside it
        // also needs both a start date and an end date.
        if (!TextUtils.isEmpty(entity.gracePayConditionText)) {
            // The text view is passed as its own layout, so only that view is shown or hidden.
            setTextOrHide(entity.gracePayConditionText, holder.gracePayConditionText, holder.gracePayConditionText);
            String date = !TextUtils.isEmpty(entity.gracePeriodStartDate) && !TextUtils.isEmpty(entity.gracePeriodEndDate) ?
                    DateUtils.convert(entity.gracePeriodStartDate, "dd.MM.yyyy") + " - " + DateUtils.convert(entity.gracePeriodEndDate, "dd.MM.yyyy")
                    : null;
            setTextOrHide(date, holder.gracePeriodText, holder.gracePeriodLayout);
            holder.graceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.graceLayout.setVisibility(View.GONE);
        }
    }

    public final void bindMinimalPay(ChequeState entity, ChequeHeaderHolder holder) {
        String minPayText = null;
        // The sentence needs both the sum and the calculation date; if either is null, minPayText
        // stays null and the view is hidden.
        if (entity.minimalPaySum != null && entity.minimalPayCalcDate != null) {
            // The string resource takes two arguments: the date converted to dd.MM.yyyy, and the
            // amount followed by getCurrName of the currency.
            minPayText = getString(R.string.minimalniy_platej_na_x_sostavlyaet_x,
                    DateUtils.convert(entity.minimalPayCalcDate, "dd.MM.yyyy"),
                    cleanNumberDouble(entity.minimalPaySum) + " " + getCurrName(entity.currency));
        }
        // The text view again serves as its own layout.
        setTextOrHide(minPayText, holder.minPayText, holder.minPayText);
        // A null flag is treated as not paid.
        if (entity.minimalPayHasBeenPaid != null && entity.minimalPayHasBeenPaid)
            holder.minimalPaidText.setVisibility(View.VISIBLE);
        else
            holder.minimalPaidText.setVisibility(View.GONE);
    }

    public final void bindPeriod(ChequeState entity, ChequeHeaderHolder holder) {
        // A missing or empty start or end date hides the period row; otherwise both dates are
        // converted to dd.MM.yyyy and joined with " - ".
        String period = !TextUtils.isEmpty(entity.startDate) && !TextUtils.isEmpty(entity.endDate) ?
                DateUtils.convert(entity.startDate, "dd.MM.yyyy") + " - " + DateUtils.convert(entity.endDate, "dd.MM.yyyy")
                : null;
        setTextOrHide(period, holder.periodText, holder.periodLayout);
    }

    /**
     * Unlike showAmount in the adapter, a null amount here hides the layout on every device type.
     */
    public final void setAmountOrHide(Double amount, String currName, TextView textView, View layout) {
        if (amount != null) {
            textView.setText(cleanNumberDouble(amount) + " " + getCurrName(currName));
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Null and the empty string both hide the layout, and the text view then keeps whatever text
     * it had.
     */
    public final void setTextOrHide(String text, TextView textView, View layout) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public final void showEmptyState() {
        // isAdded skips the view changes when a loader callback arrives after the fragment has
        // been detached.
        if (isAdded()) {
            notFoundView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public final void showContent() {
        if (isAdded()) {
            notFoundView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle extras) {

    }

    @Override
    public void onRemoteFinished(int tag, Bundle extras) {

    }

    @Override
    public void onRemoteError(int tag, Bundle extras) {

    }

    /**
     * Адаптер для табличной части выписки
     */
    public class ChequeCursorAdapter extends SimpleCursorAdapter {

        /**
         * Default currency until onLoadFinished copies the one from the cheque state; any rows
         * bound earlier use this value.
         */
        public String currName = "RUR";
        /**
         * A single holder is shared by all rows and re-pointed at each row's views in getView, so
         * its fields are valid only during that call.
         */
        public ChequeItemHolder holder;

        public ChequeCursorAdapter(Cursor c) {
            // The empty from and to arrays mean SimpleCursorAdapter binds nothing itself, so all
            // row content is set in getView.
            super(getActivity(), R.layout.list_chequeitem, c, new String[]{}, new int[]{}, FLAG_REGISTER_CONTENT_OBSERVER);
            holder = new ChequeItemHolder();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView moves the cursor to this position, so the mapCursor call below reads
            // this row.
            View view = super.getView(position, convertView, parent);
            holder.init(view);
            Cursor cursor = getCursor();
            ChequeDebtElement dr = ParserUtils.mapCursor(cursor, ChequeDebtElement.class);

            // The description view is its own layout, so a missing description hides only that
            // text.
            setTextOrHide(dr.description, holder.descriptionText, holder.descriptionText);

            showAmount(dr.startSum, currName, holder.startSumText, holder.startSumLayout);
            showAmount(dr.endSum, currName, holder.endSumText, holder.endSumLayout);
            showAmount(dr.chargeSum, currName, holder.chargeSumText, holder.chargeSumLayout);
            showAmount(dr.repaymentSum, currName, holder.repaymentSumText, holder.repaymentSumLayout);
            return view;
        }

        public final void showAmount(Double amount, String currName, TextView textView, View container) {
            if (amount != null) {
                textView.setText(cleanNumberDouble(amount) + " " + getCurrName(currName));
                container.setVisibility(View.VISIBLE);
            } else {
                // On tablets a missing amount keeps the container visible and shows the
                // R.string.tire text; on other devices the container is hidden.
                if (isTablet()) {
                    textView.setText(R.string.tire);
                    container.setVisibility(View.VISIBLE);
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        }

        public void setCurrName(String currName) {
            this.currName = currName;
        }

        public class ChequeItemHolder {

            public TextView descriptionText;
            public TextView startSumText;
            public TextView endSumText;
            public TextView chargeSumText;
            public TextView repaymentSumText;
            public LinearLayout startSumLayout;
            public LinearLayout endSumLayout;
            public LinearLayout chargeSumLayout;
            public LinearLayout repaymentSumLayout;

            public ChequeItemHolder() {
            }

            /**
             * Must be called with a view inflated from R.layout.list_chequeitem before any field
             * is used.
             */
            public void init(View view) {
                descriptionText = (TextView) view.findViewById(R.id.tv_description);
                startSumText = (TextView) view.findViewById(R.id.tv_startSum);
                endSumText = (TextView) view.findViewById(R.id.tv_endSum);
                chargeSumText = (TextView) view.findViewById(R.id.tv_chargeSum);
                repaymentSumText = (TextView) view.findViewById(R.id.tv_repaymentSum);

                startSumLayout = (LinearLayout) view.findViewById(R.id.ll_startSum);
                endSumLayout = (LinearLayout) view.findViewById(R.id.ll_endSum);
                chargeSumLayout = (LinearLayout) view.findViewById(R.id.ll_chargeSum);
                repaymentSumLayout = (LinearLayout) view.findViewById(R.id.ll_repaymentSum);
            }
        }
    }

    /**
     * Views of R.layout.item_cheque_header, looked up once for each header that bindHeader builds.
     */
    public class ChequeHeaderHolder {

        public TextView accCodeText;
        public TextView periodText;
        public TextView creditLimitText;
        public TextView creditRateText;
        public TextView minPayText;
        public TextView minimalPaidText;
        public TextView debtCalculatedText;
        public TextView debtSumText;
        public TextView gracePayConditionText;
        public TextView gracePeriodText;

        public LinearLayout accCodeLayout;
        public LinearLayout periodLayout;
        public LinearLayout creditLimitLayout;
        public LinearLayout creditRateLayout;
        public LinearLayout debtSumLayout;
        public LinearLayout graceLayout;
        public LinearLayout gracePeriodLayout;

        public void init(View v) {
            accCodeText = (TextView) v.findViewById(R.id.tv_accCode);

            periodText = (TextView) v.findViewById(R.id.tv_period);

            creditLimitText = (TextView) v.findViewById(R.id.tv_creditLimit);

            creditRateText = (TextView) v.findViewById(R.id.tv_creditRate);

            minPayText = (TextView) v.findViewById(R.id.tv_minPayText);

            minimalPaidText = (TextView) v.findViewById(R.id.tv_minimalPayHasBeenPaid);

            debtCalculatedText = (TextView) v.findViewById(R.id.tv_debtSumHasBeenCalculated);

            debtSumText = (TextView) v.findViewById(R.id.tv_debtSum);

            gracePayConditionText = (TextView) v.findViewById(R.id.tv_gracePayConditionText);

            gracePeriodText = (TextView) v.findViewById(R.id.tv_gracePeriod);

            accCodeLayout = (LinearLayout) v.findViewById(R.id.ll_accCode);
            periodLayout = (LinearLayout) v.findViewById(R.id.ll_period);
            creditLimitLayout = (LinearLayout) v.findViewById(R.id.ll_creditLimit);
            creditRateLayout = (LinearLayout) v.findViewById(R.id.ll_creditRate);
            LinearLayout minPayLayout = (LinearLayout) v.findViewById(R.id.ll_minPayText);
            debtSumLayout = (LinearLayout) v.findViewById(R.id.ll_debtSum);
            graceLayout = (LinearLayout) v.findViewById(R.id.ll_grace);
            gracePeriodLayout = (LinearLayout) v.findViewById(R.id.ll_gracePeriod);
        }
    }

    public static class ChequeParams extends BaseParams {
        /**
         * The only value this screen needs; it travels through the toBundle and fromBundle calls
         * used in newInstance and onCreate.
         */
        public String account;
    }
}
