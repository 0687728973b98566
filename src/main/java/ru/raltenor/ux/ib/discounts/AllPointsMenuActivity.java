package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;

/**
 * Список точек определенной компании (фильтруем по company_id)
 */
public class AllPointsMenuActivity extends DiscountBaseMenuActivity {
    private static final String TAG = AllPointsMenuActivity.class.getSimpleName();
    private static final String EXTRA_COMPANY_ID = "extra_company_id";

    public static void start(Context context, Long companyId) {
	Intent i = new Intent(context, AllPointsMenuActivity.class);
	if (companyId != null) {
	    i.putExtra(EXTRA_COMPANY_ID, companyId);
	}
	context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_discounts);

	// Stays null when the extra is absent or equals -1, the getLongExtra default used here.
	Long companyId = null;
	if (getIntent().hasExtra(EXTRA_COMPANY_ID)) {
	    companyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, -1);
	    if (-1 == companyId) {
		companyId = null;
	    }
	}
	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	Fragment bodyFragment = AllPointsFragment.newInstance(companyId);
	ft.replace(R.id.fragment_Content, bodyFragment);
	ft.commit();
    }
}
