/*
 * Renders the statement as a list. newInstance stores the deposit, response and dates in the
 * arguments, onCreate copies them into fields, and onCreateView builds the header and list from
 * those fields. Only the first IdepStat of the response is used: its operations become rows, with
 * its opening balance above the first row and its closing balance below the last. The header
 * wording depends on whether that operations array is empty. The three remote callbacks do
 * nothing.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepStat;
import ru.raltenor.io.resp.IdepStatOperation;
import ru.raltenor.io.resp.IdepStatsResponse;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class DepTransactionsResultFragment extends BaseFragment {

    public static final String TAG = DepTransactionsResultFragment.class.getSimpleName();

    public static final String EXTRA_DEPOSIT = "extra_deposit";
    public static final String EXTRA_IDEP_STAT_RESULT = "extra_idep_stat_result";
    public static final String EXTRA_DATE_FROM = "extra_date_from";
    public static final String EXTRA_DATE_TO = "extra_date_to";

    /**
     * Filled in onCreate from the arguments; a field stays null when newInstance was given null
     * for it.
     */
    public Deposit deposit;
    public IdepStatsResponse statsResponse;
    public String dateFrom;
    public String dateTo;

    public AQuery query;

    /**
     * Null values are left out of the bundle rather than stored, so onCreate's containsKey checks
     * skip them.
     */
    public static DepTransactionsResultFragment newInstance(Deposit deposit,
            IdepStatsResponse result, String dateFrom, String dateTo) {
        DepTransactionsResultFragment fragment = new DepTransactionsResultFragment();

        Bundle args = new Bundle();

        if (deposit != null) {
            args.putSerializable(EXTRA_DEPOSIT, deposit);
        }
        if (result != null) {
            args.putSerializable(EXTRA_IDEP_STAT_RESULT, result);
        }
        if (dateFrom != null) {
            args.putString(EXTRA_DATE_FROM, dateFrom);
        }
        if (dateTo != null) {
            args.putString(EXTRA_DATE_TO, dateTo);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        if (getArguments().containsKey(EXTRA_DEPOSIT)) {
            deposit = (Deposit) getArguments().getSerializable(EXTRA_DEPOSIT);
        }
        if (getArguments().containsKey(EXTRA_IDEP_STAT_RESULT)) {
            statsResponse = (IdepStatsResponse) getArguments().getSerializable(
                    EXTRA_IDEP_STAT_RESULT);
        }
        if (getArguments().containsKey(EXTRA_DATE_FROM)) {
            dateFrom = getArguments().getString(EXTRA_DATE_FROM);
        }
        if (getArguments().containsKey(EXTRA_DATE_TO)) {
            dateTo = getArguments().getString(EXTRA_DATE_TO);
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_deptransationsresult, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Turns on the options menu so that onCreateActionBarOptionsMenu inflates
        // menu_deptransationsresult.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_operlist, container, false);

        query = BaseFragmentUtils.aq(view);

        // statsResponse and deposit must both be present here, and idepStats must have at least
        // one element, because both the header check and the adapter read index 0.
        IdepStat[] statses = statsResponse.idepStats;

        OperationsAdapter adapter = new OperationsAdapter(getActivity(), statses);

        ListView listView = query.id(R.id.list1).getListView();
        // Добавляем footer, чтобы был отступ после последней строки в списке
        View footer = new View(getActivity());
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.offset_bottom_content)));
        // The spacer footer is added as not selectable, so taps on it are ignored.
        listView.addFooterView(footer, null, false);
        // A transparent selector hides the press highlight on rows.
        listView.setSelector(android.R.color.transparent);
        listView.setAdapter(adapter);

        String curr = deposit.currency;

        String header;
        // With operations, the header lists the currency and the date range. With none, the "no
        // operations" text goes to textView_header, and on non-tablets it also goes to text1.
        if (statses[0].operations.length > 0) {
            // The format arguments are currency, dateFrom and dateTo in that order, and the result
            // is rendered as HTML.
            header = getString(R.string.perechen_operaciy_po_vkladu, curr,
                    dateFrom, dateTo);
            query.id(R.id.textView_header).visible()
                    .text(Html.fromHtml(header));
        } else {
            header = getString(R.string.operaciy_po_x_vkladu_net, curr);
            query.id(R.id.textView_header).visible()
                    .text(Html.fromHtml(header));
            if (!isTablet()) {
                query.id(R.id.text1).visible().text(Html.fromHtml(header));
            }
        }

        return view;
    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {
    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {
    }

    @Override
    public void onRemoteError(int tag, Bundle data) {
    }

    /**
     * Binds each row by position straight from stats[0]; getItem and getItemId return placeholders
     * because nothing looks rows up through them.
     */
    public class OperationsAdapter extends BaseAdapter {

        public Context context;
        public IdepStat[] stats;

        public OperationsAdapter(Context context, IdepStat[] statses) {
            this.context = context;
            stats = statses;
        }

        @Override
        public int getCount() {
            // The row count is the number of operations in the first stat; with none, no rows and
            // no balances are shown.
            return stats[0].operations.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, which is why each bind method sets visibility in both branches;
            // otherwise a reused row could keep a stale balance block.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.list_transactions_dep, viewGroup,
                        false);
            }

            // With 3 operations, row 0 shows the opening balance, row 2 the closing balance, and
            // row 1 neither; with a single operation, row 0 shows both.
            boolean first = (i == 0);
            boolean last = getCount() - 1 == i;

            IdepStat stat = stats[0];
            IdepStatOperation operation = stat.operations[i];

            bindOperationDate(view, operation);
            bindAmount(view, operation);
            bindDescription(view, operation);
            bindBeginBalance(first, view, stat);
            bindEndBalance(last, view, stat);

            return view;
        }

        public final void bindOperationDate(View view, IdepStatOperation operation) {
            TextView operDate = (TextView) view.findViewById(R.id.tv_operDate);
            operDate.setText(DateUtils.convert(operation.operDate,
                    DateUtils.DDMMYY_FORMAT));
        }

        public final void bindAmount(View view, IdepStatOperation operation) {
            TextView amount = (TextView) view.findViewById(R.id.tv_amount);
            // A debit of amount A shows as "-A CUR", where A is formatted by cleanNumberDouble and
            // CUR comes from getCurrName for the deposit's currency; a credit has no sign.
            String prefix = operation.isDebit ? "-" : "";
            String amount2 = cleanNumberDouble(operation.amount);
            amount.setText(prefix + amount2 + " "
                    + getCurrName(deposit.currency));
        }

        public final void bindDescription(View view, IdepStatOperation operation) {
            TextView description = (TextView) view.findViewById(R.id.tv_transName);
            description.setText(operation.description);
        }

        public final void bindBeginBalance(boolean first, View view, IdepStat stat) {
            LinearLayout llBeginBalance = (LinearLayout) view
                    .findViewById(R.id.ll_vhod_ostatok);
            // Входящий остаток должен быть только над первой операцией
            if (first) {
                llBeginBalance.setVisibility(View.VISIBLE);
                TextView tvBeginBalance = (TextView) view
                        .findViewById(R.id.tv_vhod_ostatok_value);
                // The balances come from the shared stat, not from the operation, so every row
                // would show the same value; the first check limits it to row 0.
                String beginBalance = cleanNumberDouble(stat.beginBalance);
                tvBeginBalance.setText(beginBalance + " "
                        + getCurrName(deposit.currency));
            } else {
                llBeginBalance.setVisibility(View.GONE);
            }
        }

        public final void bindEndBalance(boolean last, View view, IdepStat stat) {
            LinearLayout llEndBalance = (LinearLayout) view
                    .findViewById(R.id.ll_ishod_ostatok);
            // Исходящий остаток должен быть только под последней операцией
            if (last) {
                llEndBalance.setVisibility(View.VISIBLE);
                TextView tvEndBalance = (TextView) view
                        .findViewById(R.id.tv_ishod_ostatok_value);
                // Shown only on the row whose index equals getCount() - 1.
                String endBalance = cleanNumberDouble(stat.endBalance);
                tvEndBalance.setText(endBalance + " "
                        + getCurrName(deposit.currency));
            } else {
                llEndBalance.setVisibility(View.GONE);
            }
        }

    }

}
