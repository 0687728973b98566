/*
 * Opens a screen listing discounts, optionally narrowed to a set of company point ids. The ids
 * travel from start() as a long[] intent extra, are read back in onCreate, boxed into FilterArgs
 * and passed with a click listener to a DiscountsFragment. That fragment is placed in
 * fragment_Content. Tapping an item opens DiscountsDetailMenuActivity, and the home button behaves
 * as back.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.project.ArrayUtils;

public class DiscountsListDashboardActivity extends DiscountBaseDashboardActivity {

    public static final String TAG = DiscountsListDashboardActivity.class.getSimpleName();

    public static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";

    public DiscountsListDashboardActivity() {
    }

    /**
     * A null list adds no extra, so the opened screen builds FilterArgs with companyPointIds left
     * at its default. An empty list still adds an empty array.
     */
    public static void start(Context context, ArrayList<Long> companyPointsIds) {
        Intent starter = new Intent(context, DiscountsListDashboardActivity.class);
        if (companyPointsIds != null) {
            starter.putExtra(EXTRA_COMPANY_POINT_IDS, ArrayUtils.convertToArray(companyPointsIds, true));
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        // Stays null when the extra is absent. A present extra is read back as the same long[]
        // type that start() wrote.
        long[] companyPointIds = null;
        if (getIntent().hasExtra(EXTRA_COMPANY_POINT_IDS)) {
            companyPointIds = getIntent().getLongArrayExtra(EXTRA_COMPANY_POINT_IDS);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Every click opens the detail screen with showAllPoints forced to true, so the shop name
        // the fragment passes is not used here.
        DiscountsFragment.OnItemClickListener itemClickListener = new DiscountsFragment.OnItemClickListener() {
            @Override
            public void onItemClick(Long companyId, Long companyPointId, String shopName) {
                DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
                params.companyPointId = companyPointId;
                params.companyId = companyId;
                params.showAllPoints = true;
                DiscountsDetailMenuActivity.start(getActivity(), params);
            }
        };

        // The primitive long[] from the intent is turned back into boxed values through
        // ArrayUtils.toObject before it goes into the filter.
        FilterArgs args = new FilterArgs();
        if (companyPointIds != null) {
            args.companyPointIds = ArrayUtils.toObject(companyPointIds);
        }

        DiscountsFragment fragment = DiscountsFragment.newInstance(
                args, itemClickListener
        );
        // replace runs after super.onCreate has restored any old fragment. On recreation the
        // restored fragment is swapped for a new one that carries this activity's listener.
        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar up arrow is routed to the same path as the hardware back key. Any other item
        // goes to the base class.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
