/*
 * Opens a screen that lists the trading points of one company. The company id travels as an
 * optional long Intent extra into the activity. From there it is passed to AllPointsFragment,
 * which is placed in the content container.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;

import ru.raltenor.discounts.R;

/**
 * Список точек определенной компании (фильтруем по company_id)
 */
public class AllPointsDashboardActivity extends DiscountBaseDashboardActivity {
    public static final String TAG = AllPointsDashboardActivity.class.getSimpleName();
    public static final String EXTRA_COMPANY_ID = "extra_company_id";

    /**
     * A null companyId leaves the extra out, so onCreate hands a null id to the fragment.
     */
    public static void start(Context context, Long companyId) {
	Intent i = new Intent(context, AllPointsDashboardActivity.class);
	if (companyId != null) {
	    i.putExtra(EXTRA_COMPANY_ID, companyId);
	}
	context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_discounts);

	Long companyId = null;
	if (getIntent().hasExtra(EXTRA_COMPANY_ID)) {
	    // -1 is the default returned when the extra is absent, so an extra holding -1 is also
	    // treated as no company.
	    companyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, -1);
	    if (-1 == companyId) {
		companyId = null;
	    }
	}
	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	Fragment bodyFragment = AllPointsFragment.newInstance(companyId);
	ft.replace(R.id.fragment_Content, bodyFragment);
	// Replaces rather than adds. If the activity is recreated, the fragment restored from saved
	// state is swapped for a new one.
	ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;
	switch (item.getItemId()) {
	// The home/up button closes this screen instead of navigating to a parent activity.
	case android.R.id.home:
	    finish();
	    break;
	default:
	    result = super.onOptionsItemSelected(item);
	    break;
	}

	return result;
    }
}
