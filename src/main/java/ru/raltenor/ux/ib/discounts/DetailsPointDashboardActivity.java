package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;

import ru.raltenor.R;
import ru.raltenor.io.resp.CompanyPointItem;

public class DetailsPointDashboardActivity extends DiscountBaseDashboardActivity {
    private static final String TAG = DetailsPointDashboardActivity.class.getSimpleName();
    /**
     * The extra key holds a serialized CompanyPointItem.
     */
    private static final String EXTRA_COMPANY_POINT_JOIN_ITEM = "extra_company_point_join_item";
    private CompanyPointItem item;

    public static void start(Context context, CompanyPointItem item) {
	Intent i = new Intent(context, DetailsPointDashboardActivity.class);
	i.putExtra(EXTRA_COMPANY_POINT_JOIN_ITEM, item);
	context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_discounts);

	if (getIntent().hasExtra(EXTRA_COMPANY_POINT_JOIN_ITEM)) {
	    item = (CompanyPointItem) getIntent().getSerializableExtra(
		    EXTRA_COMPANY_POINT_JOIN_ITEM);
	}
	// With no item in the intent, finishIfEmpty closes the screen and no details fragment is
	// added.
	if (!finishIfEmpty(item, "CompanyPointJoinItem is empty")) {
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment bodyFragment = DetailsPointFragment.newInstance(item);
	    ft.replace(R.id.fragment_Content, bodyFragment);
	    ft.commit();
	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;
	switch (item.getItemId()) {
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
