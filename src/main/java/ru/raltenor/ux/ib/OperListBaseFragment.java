/*
 * Shows a list of operations that a loader supplies as a Cursor, in an abstract fragment that
 * subclasses finish. onCreate reads the list parameters from the fragment arguments as JSON.
 * onCreateView wraps the ListView in a ListViewController, creates an OperListCursorAdapter with
 * the subclass's row layout and binder, attaches the scroll listener and an optional click
 * listener, and restarts the operations loader. Each loader result rebuilds header and footer
 * views, swaps the cursor into the adapter and restores the saved scroll position. The binder maps
 * each row to an Operation and shows a date header only when the row's date differs from the
 * previous row's date.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.raltenor.R;
import ru.raltenor.io.resp.opers.DoneAndAuthOpersDetail;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.TransactionType;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

public abstract class OperListBaseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the parameters, stored as a Gson JSON string; writeParamsToBundle and
     * readParams must use the same key.
     */
    public static final String EXTRA_PARAMS = "extra_params";
    /**
     * Id of the only loader handled here; onCreateLoader, onLoadFinished and onLoaderReset throw
     * UnsupportedOperationException for any other id.
     */
    public final static int LOADER_GET_OPERATIONS = 1;
    /**
     * Created by initListViewController during onCreateView, so it is null until the view exists.
     */
    public ListViewController listViewController;
    /**
     * Created lazily by getScrollListener and kept on the fragment instance, so the saved position
     * survives loader reloads.
     */
    public ScrollPositionListener scrollListener;
    public ListView listView;

    /**
     * Set in onCreate from the arguments; null when they carry no EXTRA_PARAMS entry.
     */
    public OperListResultParams params;

    /**
     * A null params leaves the bundle untouched, so readParams on that bundle later returns null.
     */
    public static void writeParamsToBundle(Bundle bundle, OperListResultParams params) {
        if (params != null) {
            bundle.putString(EXTRA_PARAMS, ParserUtils.newGson().toJson(params));
        }
    }

    /**
     * Reverse of writeParamsToBundle; returns null for a null bundle or a missing key rather than
     * failing.
     */
    public final OperListResultParams readParams(Bundle bundle) {
        if (bundle != null && bundle.containsKey(EXTRA_PARAMS)) {
            String json = bundle.getString(EXTRA_PARAMS);
            return ParserUtils.newGson().fromJson(json, OperListResultParams.class);
        }
        return null;
    }

    public void visible(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public void invisible(View view) {
        setVisibility(view, View.INVISIBLE);
    }

    public void gone(View view) {
        setVisibility(view, View.GONE);
    }

    /**
     * visible, invisible and gone all pass through here, so a null view is ignored in each of
     * them.
     */
    public final void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Builds a standalone status view for the list, inflated with no parent. An empty header hides
     * the header row with GONE so it takes no space; the status text is always set.
     */
    public View createCursorEmptyStatusView(String header, String status) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.list_transactions_empty_list, null);

        LinearLayout llHeader = (LinearLayout) view.findViewById(R.id.ll_header);
        if (!TextUtils.isEmpty(header)) {
            visible(llHeader);
            TextView tvHeader = (TextView) view.findViewById(R.id.tv_header);
            tvHeader.setText(header);
        } else {
            gone(llHeader);
        }

        TextView tvListStatus = (TextView) view.findViewById(R.id.tv_listStatus);
        tvListStatus.setText(status);

        return view;
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        // Restarting rather than reusing the loader drops its old result, so
        // createLoaderGetOperations runs again and onLoadFinished rebinds the list.
        getLoaderManager().restartLoader(LOADER_GET_OPERATIONS, Bundle.EMPTY, this);
    }

    /**
     * Tracks the views it added as headers or footers so that clear can remove exactly those views
     * later.
     */
    public static class ViewController {

        public enum Type {
            HEADER,
            FOOTER
        }

        public List<View> views = new ArrayList<>();

        public ListView listView;
        public final Type type;

        public ViewController(ListView listView, Type type) {
            this.listView = listView;
            this.type = type;
        }

        public boolean contains(View view) {
            return views.contains(view);
        }

        /**
         * A null or empty list is a no-op, which lets getHeaders and getFooters return null.
         */
        public void add(List<View> list) {
            if (list != null && list.size() > 0) {
                for (View view : list)
                    add(view);
            }
        }

        /**
         * Each view goes both into the ListView and into the tracked list; the same view added
         * twice is tracked twice.
         */
        public void add(View view) {
            switch (type) {
                case HEADER:
                    listView.addHeaderView(view);
                    break;
                case FOOTER:
                    listView.addFooterView(view);
                    break;
            }
            views.add(view);
        }

        /**
         * Takes views from the front until none are left and removes each with the call that
         * matches this controller's type.
         */
        public void clear() {
            while (views.size() > 0) {
                View view = views.remove(0);
                if (type == Type.FOOTER) {
                    listView.removeFooterView(view);
                } else {
                    listView.removeHeaderView(view);
                }
            }
        }

        public int getCount() {
            return views.size();
        }
    }

    /**
     * Holds the ListView, its cursor adapter and the header and footer controllers, so the
     * fragment and the click listener share one view of the list.
     */
    public static class ListViewController {
        public ListView listView;
        public SimpleCursorAdapter adapter;

        public ViewController headers, footers;

        public ListViewController(ListView listView) {
            this.listView = listView;

            this.headers = new ViewController(listView, ViewController.Type.HEADER);
            this.footers = new ViewController(listView, ViewController.Type.FOOTER);
        }

        public boolean containsInHeaderOrFooter(View view) {
            return headers.contains(view) || footers.contains(view);
        }

        public void addHeaders(List<View> list) {
            getHeaders().add(list);
        }

        public void addFooters(List<View> list) {
            getFooters().add(list);
        }

        public void clearHeaderFooter() {
            headers.clear();
            footers.clear();
        }

        /**
         * Throws when initAdapter has not run yet. swapCursor returns the old cursor without
         * closing it. Calling setAdapter after the header and footer changes lets the ListView
         * wrap the adapter together with the current header and footer views.
         */
        public void setToAdapter(Cursor cursor) {
            if (!hasAdapter()) {
                throw new RuntimeException("Adapter of ListView is not initialized");
            }
            adapter.swapCursor(cursor);
            listView.setAdapter(adapter);
        }

        public SimpleCursorAdapter getAdapter() {
            return adapter;
        }

        /**
         * The from and to arrays are empty, so SimpleCursorAdapter binds no columns itself; all
         * row content comes from the binder in OperListCursorAdapter.getView.
         */
        public SimpleCursorAdapter initAdapter(Context context, int layout, OperListItemViewBinder viewBinder) {
            adapter = new OperListCursorAdapter(context, layout, new String[]{}, new int[]{}, viewBinder, this);
            return this.adapter;
        }

        public boolean hasAdapter() {
            return adapter != null;
        }

        public ViewController getFooters() {
            return footers;
        }

        public ViewController getHeaders() {
            return headers;
        }

        public ListView getListView() {
            return listView;
        }
    }

    /**
     * Remembers the first visible position only when the user starts a touch scroll; flings and
     * idle states leave it unchanged.
     */
    public static class ScrollPositionListener implements AbsListView.OnScrollListener {
        public Integer savedPosition;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                savedPosition = view.getFirstVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public Integer getSavedPosition() {
            return savedPosition;
        }

        /**
         * Does nothing until a touch scroll has saved a position. The 200 ms delay runs the
         * selection after the new adapter is set, and the runnable reads the position at the
         * moment it runs.
         */
        public void scrollToSavedPosition(final ListView listView) {
            if (getSavedPosition() != null) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(getSavedPosition());
                    }
                }, 200);
            }
        }
    }

    /**
     * Opens details for a tapped operation. The base getItemClickListener returns null, so this
     * listener acts only when a subclass returns it.
     */
    public class OperListItemClickListener implements AdapterView.OnItemClickListener {
        public final String cardAuthTypeName = TransactionType.CARD_AUTH_TRANSACTION.name();
        /**
         * An anonymous HashSet subclass filled in its instance initializer; it holds the one
         * document type whose clicks are ignored.
         */
        public final Set<String> westernUnionDocTypes = new HashSet<String>() {{
            add(DocType.IB_WESTERN_UNION.name());
        }};

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header and footer views map to no cursor row, so clicks on them are dropped.
            if (getListViewController().containsInHeaderOrFooter(view)) return;

            SimpleCursorAdapter adapter = getListViewController().getAdapter();
            Cursor cursor = adapter.getCursor();

            // The click position counts header views but the cursor does not. Example: with 2
            // headers, position 5 moves the cursor to row 3.
            int headersCount = getListViewController().getHeaders().getCount();
            cursor.moveToPosition(position - headersCount);
            try {
                String docType = getColumnStr(cursor, "src_type");
                String docId = getColumnStr(cursor, "src_id");

                // Правила:
                // 1. Если WesternUnion, то не реагируем на нажатие
                // 2. Если все остальное, то выводим детальную информацию об операции

                if (westernUnionDocTypes.contains(docType)) return;

                OperDetailsFragment.Params params = new OperDetailsFragment.Params();
                params.srcType = docType; // Тип документа по которому делаем детальный запрос
                params.srcId = docId; // Идентификатор документа по которому делаем детальный запрос

                // For card authorisations the reversal value is the second dot-separated part of
                // oper_type, so a value "X.Y" gives "Y". A value without a dot throws, the error
                // is logged, and the details still open with reversal unset.
                if (cardAuthTypeName.equalsIgnoreCase(docType)) { // Если это авторизация
                    try {
                        String operType = getColumnStr(cursor, "oper_type");
                        params.reversal = operType.split("\\.")[1]; // FIXME: ужасный трюк
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

                // Details open only when both source id and type are present. Tablets replace this
                // fragment in place, other devices start a separate activity.
                if (docId != null && docType != null) {
                    if (isTablet()) {
                        OperDetailsFragment fragment = OperDetailsFragment.newInstance(params, null);
                        OperListBaseFragment.this.replaceHimself(fragment, R.string.informacia_o_operacii);
                    } else {
                        OperDetailsActivity.start(getActivity(), params, null);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the row or opening details is logged, and the click
                // has no effect.
                Logger.e(e);
            }
        }
    }

    /**
     * Inner (non-static) so that it can use the fragment's getActivity, getParams and visibility
     * helpers while binding rows.
     */
    public abstract class OperListItemViewBinder {
        public List<ParserUtils.FieldsFromClass> fieldsCache;
        public Class<Operation> operationClass = Operation.class;

        /**
         * Builds the field-to-column list from the first cursor seen and reuses it for every later
         * cursor, so all cursors must have the same columns.
         */
        public final List<ParserUtils.FieldsFromClass> getCursorFields(Cursor cursor) {
            if (fieldsCache == null) {
                fieldsCache = ParserUtils.getFieldsFromClass(cursor, operationClass);
            }
            return fieldsCache;
        }

        /**
         * An empty key or value hides its TextView with GONE instead of showing blank text.
         */
        public void addDetailsRow(String key, String value, LinearLayout detailsContainer) {
            View detailsRow = View.inflate(getActivity(), R.layout.list_transactions_detail_row, null);

            TextView tvKey = (TextView) detailsRow.findViewById(R.id.text1);
            TextView tvValue = (TextView) detailsRow.findViewById(R.id.text2);

            if (!TextUtils.isEmpty(key)) {
                visible(tvKey);
                tvKey.setText(key);
            } else {
                gone(tvKey);
            }

            if (!TextUtils.isEmpty(value)) {
                visible(tvValue);
                tvValue.setText(value);
            } else {
                gone(tvValue);
            }

            detailsContainer.addView(detailsRow);
        }

        /**
         * Adds one details row per entry. Amounts use operCur, and formatAmount falls back to the
         * list's currency from params when operCur is empty.
         */
        public void addDoneAndAuthOpersDetails(DoneAndAuthOpersDetail[] details, String operCur, LinearLayout detailsContainer) {
            for (DoneAndAuthOpersDetail detail : details) {
                String key = detail.transName;
                String value = Operation.formatAmount(getActivity(), detail.amount, detail.debitOrCredit, operCur, getParams().curr);
                addDetailsRow(key, value, detailsContainer);
            }
        }

        /**
         * Проверяет, приходятся ли даты транзакций на один и тот же день
         */
        public boolean compareTransDates(String left, String right) {
            // A missing date counts as a different day, so the caller shows the date header.
            if (TextUtils.isEmpty(left) || TextUtils.isEmpty(right))
                return false;

            // Both strings are parsed with DDMMYY_FORMAT and compared by year, month and day in
            // the default time zone. A parse failure is logged and treated as a different day.
            try {
                Date leftDate = DateUtils.DDMMYY_FORMAT.parse(left);
                Date rightDate = DateUtils.DDMMYY_FORMAT.parse(right);

                GregorianCalendar calendarLeft = new GregorianCalendar();
                calendarLeft.setTime(leftDate);
                GregorianCalendar calendarRight = new GregorianCalendar();
                calendarRight.setTime(rightDate);

                return (
                        calendarLeft.get(GregorianCalendar.YEAR) == calendarRight.get(GregorianCalendar.YEAR) &&
                                calendarLeft.get(GregorianCalendar.MONTH) == calendarRight.get(GregorianCalendar.MONTH) &&
                                calendarLeft.get(GregorianCalendar.DAY_OF_MONTH) == calendarRight.get(GregorianCalendar.DAY_OF_MONTH)
                );
            } catch (Exception e) {
                Logger.e(e);
            }
            return false;
        }

        /**
         * Steps back one row to read the dates, then forward again so the caller's row is current
         * when this returns. On the first row moveToPrevious fails and leaves the cursor before
         * the first row, and moveToNext brings it back to row 0. The result is then null, so the
         * first row always shows its header.
         */
        public String getPreviousOperTransDate(Cursor cursor) {
            String previousOperTransDate = null;
            if (cursor.moveToPrevious()) {
                String operDate = getColumnStr(cursor, "oper_date");
                String transDate = getColumnStr(cursor, "trans_date");
                cursor.moveToNext();

                previousOperTransDate = Operation.getOperTransDate(operDate, transDate);
            } else {
                cursor.moveToNext();
            }
            return previousOperTransDate;
        }

        /**
         * Возвращает подготовленные данные по операции из курсора
         */
        public Operation parseOperation(Cursor cursor) {
            // Uses the cached field list, so parsing a row costs no repeated field lookup.
            List<ParserUtils.FieldsFromClass> cursorFields = getCursorFields(cursor);
            return ParserUtils.mapCursorByFieldsList(cursor, operationClass, cursorFields);
        }

        /**
         * Called from OperListCursorAdapter.getView with the cursor already moved to the row being
         * shown.
         */
        public abstract void bind(Cursor cursor, View view);

        /**
         * Проверяет даты операции. Если у соседних операций одна и та же дата то скрывается заголовок в операции
         */
        public void showDateHeaderIfNeed(View headerView, TextView tvOperationDateHeader, String previousOperTransDate, String operTransDate){
            // Rows whose layout has no header views are left alone.
            if (headerView == null || tvOperationDateHeader == null) return;

            boolean equal = compareTransDates(previousOperTransDate, operTransDate);
            if (equal) {
                gone(headerView);
            } else {
                visible(headerView);
                visible(tvOperationDateHeader);
                // The compared value is in the short DDMMYY form; only the shown text is turned
                // into the long format.
                String operTransDateBeautify = DateUtils.convert(operTransDate, DateUtils.DDMMYY_FORMAT, DateUtils.DMMMMYYYY_FORMAT);
                tvOperationDateHeader.setText(operTransDateBeautify);
            }
        }
    }

    /**
     * Cursor adapter that hands every row view to the fragment's binder after the default view
     * creation.
     */
    public static class OperListCursorAdapter extends SimpleCursorAdapter {
        public ListViewController controller;
        public OperListItemViewBinder itemBinder;

        public OperListCursorAdapter(Context context,
                                     int layout,
                                     String[] from,
                                     int[] to,
                                     OperListItemViewBinder itemBinder,
                                     ListViewController controller) {
            // Starts with no cursor until setToAdapter swaps one in. The flag 2 is
            // CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, which registers a content observer
            // without auto-requery.
            super(context, layout, null, from, to, 2);
            this.itemBinder = itemBinder;
            this.controller = controller;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            if (itemBinder != null) {
                controller.getHeaders().getCount();

                final Cursor cursor = getCursor();
                // The position is the adapter's own row index, because the ListView takes headers
                // off before calling the adapter. Moving the cursor explicitly means bind reads
                // this row.
                cursor.moveToPosition(position);

                itemBinder.bind(cursor, view);
            }

            return view;
        }
    }

    /**
     * Row model filled by ParserUtils from the cursor columns named in each CursorField
     * annotation.
     */
    public static class Operation {
        @ParserUtils.CursorField(fieldName = "oper_date")
        public String operDate;

        @ParserUtils.CursorField(fieldName = "trans_date")
        public String transDate;

        @ParserUtils.CursorField(fieldName = "amount")
        public Double amount;

        @ParserUtils.CursorField(fieldName = "amount_cur")
        public String amountCur;

        @ParserUtils.CursorField(fieldName = "debit_or_credit")
        public String debitOrCredit;

        @ParserUtils.CursorField(fieldName = "account_number")
        public String accountNumber;

        @ParserUtils.CursorField(fieldName = "bal_out")
        public Double balOut;

        @ParserUtils.CursorField(fieldName = "resp_name")
        public String respName;

        @ParserUtils.CursorField(fieldName = "trans_name")
        public String transName;

        @ParserUtils.CursorField(fieldName = "trans_curr")
        public String transCurr;

        @ParserUtils.CursorField(fieldName = "trans_amount")
        public Double transAmount;

        @ParserUtils.CursorField(fieldName = "trans_details")
        public String transDetails;

        @ParserUtils.CursorField(fieldName = "trans_type")
        public String transType;

        @ParserUtils.CursorField(fieldName = "card_num")
        public String cardNum;

        @ParserUtils.CursorField(fieldName = "merchant_cat_id")
        public String mcc;

        @ParserUtils.CursorField(fieldName = "merchant_cat_desc")
        public String mccDesc;

        @ParserUtils.CursorField(fieldName = "details")
        public String details;

        @ParserUtils.CursorField(fieldName = "custom_oper_type")
        public String customOperType;

        public DoneAndAuthOpersDetail[] parsedDetails;

        /**
         * Parses the JSON in details once and caches the result; returns null while details is
         * empty.
         */
        public DoneAndAuthOpersDetail[] getDetails() {
            if (parsedDetails == null && !TextUtils.isEmpty(details)) { // операция еще не парсилась
                parsedDetails = ParserUtils.newGson().fromJson(details, DoneAndAuthOpersDetail[].class);
            }
            return parsedDetails;
        }

        public String getTransTypeName(Context context) {
            return context.getString(RaltenorContract.Transaction.getTransactionTypeName(transType));
        }

        /**
         * When oper_date is empty, trans_date is used instead. The result is normalised to
         * "dd.MM.yy", the format the date headers compare.
         */
        public static String getOperTransDate(String operDate, String transDate) {
            // When both dates are empty or null, the empty or null value is returned unconverted.
            if (TextUtils.isEmpty(operDate)) {
                operDate = transDate;
            }
            if (operDate != null) {
                operDate = DateUtils.convert(operDate, "dd.MM.yy");
            }
            return operDate;
        }

        public String getOperTransDate() {
            return getOperTransDate(this.operDate, this.transDate);
        }

        /**
         * A "-" sign is added when debitOrCredit equals TRUE_VALUE. The currency name comes from
         * operCur, or from userCur when operCur is empty. Example: amount 100, the debit flag set
         * and an empty operCur give "-", the cleaned 100, a space and the name of userCur.
         */
        public static String formatAmount(Context context, Double amount, String debitOrCredit, String operCur, String userCur) {
            String sign = RaltenorContract.BaseEntity.TRUE_VALUE.equals(debitOrCredit) ? "-" : "";
            String amountStr = sign + AmountUtils.cleanNumberDouble(context, amount);

            if (!TextUtils.isEmpty(operCur)) {
                amountStr = amountStr + " " + RaltenorContract.Curr.getCurrName(context, operCur);
            } else {
                amountStr = amountStr + " " + RaltenorContract.Curr.getCurrName(context, userCur);
            }
            return amountStr;
        }

        /**
         * params must not be null; its curr is the fallback currency when this row has no
         * amount_cur.
         */
        public String formatAmount(Context context, OperListResultParams params) {
            return formatAmount(context, this.amount, this.debitOrCredit, this.amountCur, params.curr);
        }
    }

    /**
     * Row layout passed to the adapter in onCreateView.
     */
    public abstract int getItemListLayoutId();

    /**
     * Called by onCreateLoader on every start or restart of the operations loader.
     */
    public abstract Loader<Cursor> createLoaderGetOperations();

    /**
     * Called once per onCreateView; the returned binder renders every row of the adapter.
     */
    public abstract OperListItemViewBinder getOperListItemViewBinder();

    /**
     * Old header and footer views are cleared before new ones are added so they do not pile up
     * across reloads. The adapter is set afterwards so the ListView wraps it with the new set, and
     * the scroll restore comes last because setAdapter resets the selection.
     */
    public void handleFinishLoaderGetOperations(Cursor cursor) {
        getListViewController().clearHeaderFooter();

        List<View> itemListHeaders = getHeaders(cursor);
        getListViewController().addHeaders(itemListHeaders);

        List<View> itemListFooters = getFooters(cursor);
        getListViewController().addFooters(itemListFooters);

        getListViewController().setToAdapter(cursor);
        getScrollListener().scrollToSavedPosition(getListViewController().getListView());
    }

    /**
     * The default is no click listener; onCreateView installs one only when a subclass returns
     * non-null.
     */
    public AdapterView.OnItemClickListener getItemClickListener() {
        return null;
    }

    public ListViewController getListViewController() {
        return listViewController;
    }

    public OperListResultParams getParams() {
        return params;
    }

    /**
     * True only for account type codes 0 and 1; a null params throws here.
     */
    public boolean isAccountTypeIsSupplementOrCard() {
        int curAccType = getParams().accountType;
        return 0 == curAccType || 1 == curAccType;
    }

    /**
     * Reads the listView field, so onCreateView must assign listView before calling this.
     */
    public void initListViewController(View fragmentView) {
        listViewController = new ListViewController(listView);
    }

    public ScrollPositionListener getScrollListener() {
        if (scrollListener == null) {
            scrollListener = new ScrollPositionListener();
        }
        return scrollListener;
    }

    /**
     * The default is no headers; null passes through ViewController.add as a no-op.
     */
    public List<View> getHeaders(Cursor cursor) {
        return null;
    }

    /**
     * The default is no footers, handled the same way as the headers.
     */
    public List<View> getFooters(Cursor cursor) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        params = readParams(getArguments());

        // On screens matching screen_size_sw720 the fragment asks BaseFragment to rebuild its view
        // on configuration change.
        if (isScreenSize(R.bool.screen_size_sw720)) {
            setHasRecreateViewOnConfigurationChange(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View fragmentView = inflater.inflate(R.layout.fragment_operlist, null, false);
        listView = (ListView) fragmentView.findViewById(R.id.list1);

        initListViewController(fragmentView);

        ListViewController controller = getListViewController();
        // The adapter must exist before any loader result arrives, because setToAdapter throws
        // without one.
        controller.initAdapter(getActivity(), getItemListLayoutId(), getOperListItemViewBinder());

        ListView operListView = controller.getListView();
        operListView.setOnScrollListener(getScrollListener());

        if (getItemClickListener() != null) {
            operListView.setOnItemClickListener(getItemClickListener());
        }

        // restartLoader, unlike initLoader, reloads the operations every time the view is created
        // instead of reusing an earlier result.
        getLoaderManager().restartLoader(LOADER_GET_OPERATIONS, Bundle.EMPTY, this);

        return fragmentView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_GET_OPERATIONS:
                return createLoaderGetOperations();
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_GET_OPERATIONS:
                // The refresh indicator stops before the list is rebuilt, including when the
                // result is empty.
                setRefreshing(false);
                handleFinishLoaderGetOperations(cursor);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_GET_OPERATIONS:
                setRefreshing(false);
                // Swapping in null lets go of the cursor the loader is about to invalidate, and
                // the list shows no rows.
                getListViewController().setToAdapter(null);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * The remote operation callbacks do nothing here; the list updates only through the loader.
     */
    @Override
    public void onRemoteRunning(int operIdCode, Bundle resultData) {
    }

    @Override
    public void onRemoteFinished(int operIdCode, Bundle resultData) {

    }

    @Override
    public void onRemoteError(int errorCode, Bundle resultData) {
    }
}
