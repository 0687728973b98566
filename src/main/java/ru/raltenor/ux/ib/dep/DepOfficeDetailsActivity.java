/*
 * Shows the details of one office deposit. start packs the deposit into a DepsOfficeDetailsParams
 * bundle under a single extra. onCreate unpacks that bundle and hosts a DepsOfficeDetailFragment
 * in the fragment_Content container, or finishes with a message when the extra is absent.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.OfficeDeposit;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Activity для показа детальной информации по вкладу офиса
 */
public class DepOfficeDetailsActivity extends SessionBaseFragmentActivity {

	public static final String TAG = DepOfficeDetailsActivity.class.getSimpleName();
	
	public static final String EXTRA_SHOW_DEPOSIT_OFFICE = "extra_show_deposit_office";

	public DepsOfficeDetailFragment.DepsOfficeDetailsParams params;

	/**
	 * The deposit travels as the params bundle, which onCreate turns back into params with
	 * fromBundle.
	 */
	public static void start(Context context, OfficeDeposit deposite) {
		final Intent intent = new Intent(context, DepOfficeDetailsActivity.class);
		final DepsOfficeDetailFragment.DepsOfficeDetailsParams params = new DepsOfficeDetailFragment.DepsOfficeDetailsParams();
		params.deposite = deposite;
		intent.putExtra(EXTRA_SHOW_DEPOSIT_OFFICE, params.toBundle());
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office_deps_list);

		if (getIntent().hasExtra(EXTRA_SHOW_DEPOSIT_OFFICE)){
			
			params = new DepsOfficeDetailFragment.DepsOfficeDetailsParams();
			params.fromBundle(getIntent().getBundleExtra(EXTRA_SHOW_DEPOSIT_OFFICE));

			DepsOfficeDetailFragment fragment;

			// The fragment is placed in fragment_Content of the layout set here, which replaces
			// the one set above.
			setContentView(R.layout.activity_dephistory);
			fragment = DepsOfficeDetailFragment.newInstance(params.deposite);
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_Content, fragment);
			fragmentTransaction.commit();

		} else {
			// Without the extra there is no deposit to show, so the activity closes.
			finishWithMessage("DepositOffice is empty");
		}
	}
}
