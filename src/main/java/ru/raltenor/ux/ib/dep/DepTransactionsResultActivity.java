/*
 * Shows the statement fetched by DepTransactionsActivity. It reads the deposit, the response and
 * the two dates from its intent. It titles the action bar with the deposit's contract number and
 * puts a DepTransactionsResultFragment, built from the same four values, into fragment_Content.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepStatsResponse;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Просмотр результата по транзакциям вклада на экране.
 */
public class DepTransactionsResultActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DepTransactionsResultActivity.class.getSimpleName();

    /**
     * These keys carry the same strings as the fragment's keys, but the fragment gets its own
     * arguments bundle from newInstance instead of this intent.
     */
    public static final String EXTRA_DEPOSIT = "extra_deposit";
    public static final String EXTRA_IDEP_STAT_RESULT = "extra_idep_stat_result";
    public static final String EXTRA_DATE_FROM = "extra_date_from";
    public static final String EXTRA_DATE_TO = "extra_date_to";

    public static void start(Context context, Deposit deposit,
            IdepStatsResponse result, String dateFrom, String dateTo) {
        Intent intent = new Intent(context, DepTransactionsResultActivity.class);
        intent.putExtra(EXTRA_DEPOSIT, deposit);
        intent.putExtra(EXTRA_IDEP_STAT_RESULT, result);
        intent.putExtra(EXTRA_DATE_FROM, dateFrom);
        intent.putExtra(EXTRA_DATE_TO, dateTo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dep_transactions_results);

        Deposit deposit = (Deposit) getIntent().getSerializableExtra(EXTRA_DEPOSIT);
        // The rest of the setup runs only when finishIfEmpty returns false, so the title line
        // below never reads a missing deposit.
        if (finishIfEmpty(deposit)) {
            return;
        }

        IdepStatsResponse result = (IdepStatsResponse) getIntent().getSerializableExtra(
                EXTRA_IDEP_STAT_RESULT);
        // Both dates arrive already converted to dd.MM.yyyy by the sending activity, and they are
        // passed through unchanged.
        String dateFrom = getIntent().getStringExtra(EXTRA_DATE_FROM);
        String dateTo = getIntent().getStringExtra(EXTRA_DATE_TO);

        // The title is the vklad string, a space, then the contract number.
        getSupportActionBar().setTitle(
                getString(R.string.vklad) + " " + deposit.contractNumber);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = DepTransactionsResultFragment.newInstance(deposit, result,
                dateFrom, dateTo);
        // replace swaps out whatever fragment sits in fragment_Content, so the container holds
        // only this one.
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }

}
