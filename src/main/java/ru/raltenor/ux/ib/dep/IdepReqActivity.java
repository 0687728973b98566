/*
 * Opens the screen for requesting a new deposit. start writes the deposit parameters into Intent
 * extras, and onCreate reads them back and places an IdepReqFragment built from them into
 * fragment_Content. Optional values are turned back into null rather than into Bundle defaults.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class IdepReqActivity extends SessionBaseFragmentActivity {
	public static final String EXTRA_IDEP_TYPE = "extra_idep_type";
	public static final String EXTRA_PERIOD = "extra_period";
	public static final String EXTRA_CURR_DEBET = "extra_curr_debet";
	public static final String EXTRA_START_SUM = "extra_start_sum";
	public static final String EXTRA_CURRENCIES_CREDIT = "extra_currency";
	public static final String EXTRA_IS_MULTI_CURRENCY = "extra_is_multi_currency";
    public static final String EXTRA_RATE = "extra_rate";
    public static final String EXTRA_PERCENT_AT_THE_END = "extra_percent_at_the_end";


	public static final String TAG = IdepReqActivity.class.getSimpleName();

	/**
	 * startSum is put only when non-null, so its absence can be told apart from zero. The other
	 * values are always put, and accountFrom, currenciesTo and rate may be null.
	 */
	public static void start(Context context, int depoType, int period, Double startSum, String accountFrom, String[] currenciesTo, boolean isMultiCurrency, boolean percentAtTheEnd, String rate) {
		Intent i = new Intent(context, IdepReqActivity.class);
		i.putExtra(EXTRA_IDEP_TYPE, depoType);
		i.putExtra(EXTRA_PERIOD, period);
		i.putExtra(EXTRA_CURR_DEBET, accountFrom);
		if(startSum != null) i.putExtra(EXTRA_START_SUM, startSum);
		i.putExtra(EXTRA_CURRENCIES_CREDIT, currenciesTo);
        i.putExtra(EXTRA_IS_MULTI_CURRENCY, isMultiCurrency);
        i.putExtra(EXTRA_PERCENT_AT_THE_END, percentAtTheEnd);
        i.putExtra(EXTRA_RATE, rate);
		context.startActivity(i);
	}

	/**
	 * This overload takes a View so it can be bound as a click handler, and it passes the call to
	 * the standard back handling.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dep_refuel);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle extras = getIntent().getExtras();

		// When finishIfEmpty returns true, onCreate returns before the transaction gets a fragment
		// or is committed.
		if (finishIfEmpty(extras)){
			return;
		}

		// hasExtra restores a missing start sum as null instead of 0.0. The int and boolean extras
		// read as 0 and false when they are absent.
		transaction.replace(R.id.fragment_Content, IdepReqFragment.newInstance(extras.getInt(EXTRA_IDEP_TYPE), extras.getInt(EXTRA_PERIOD),
				getIntent().hasExtra(EXTRA_START_SUM) ? Double.valueOf(extras.getDouble(EXTRA_START_SUM)) : null,
						getIntent().hasExtra(EXTRA_CURR_DEBET) ? extras.getString(EXTRA_CURR_DEBET) : null,
								getIntent().hasExtra(EXTRA_CURRENCIES_CREDIT) ? extras.getStringArray(EXTRA_CURRENCIES_CREDIT) : null,
                                        extras.getBoolean(EXTRA_IS_MULTI_CURRENCY),
                                                extras.getBoolean(EXTRA_PERCENT_AT_THE_END),
                                                        getIntent().hasExtra(EXTRA_RATE) ? extras.getString(EXTRA_RATE) : null));
		transaction.commit();
	}
}
