/*
 * Does the same as the dashboard list screen but on the menu base activity. It starts with company
 * point ids packed into a long[] extra and unpacks them into FilterArgs for a DiscountsFragment.
 * The fragment is placed in fragment_Content. Item clicks open DiscountsDetailMenuActivity with
 * all points shown. It does not handle the home item itself.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.project.ArrayUtils;

public class DiscountsListMenuActivity extends DiscountBaseMenuActivity {

    public static final String TAG = DiscountsListMenuActivity.class.getSimpleName();

    public static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";

    public DiscountsListMenuActivity() {
    }

    /**
     * Passing null omits the extra entirely, which leaves the list unfiltered by point id on the
     * receiving side.
     */
    public static void start(Context context, ArrayList<Long> companyPointsIds) {
        Intent starter = new Intent(context, DiscountsListMenuActivity.class);
        if (companyPointsIds != null) {
            starter.putExtra(EXTRA_COMPANY_POINT_IDS, ArrayUtils.convertToArray(companyPointsIds, true));
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        // hasExtra guards the read, so an activity started without ids keeps companyPointIds null.
        long[] companyPointIds = null;
        if (getIntent().hasExtra(EXTRA_COMPANY_POINT_IDS)) {
            companyPointIds = getIntent().getLongArrayExtra(EXTRA_COMPANY_POINT_IDS);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The listener captures this activity through getActivity() when it builds the detail
        // screen. companyId and companyPointId are forwarded unchanged.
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

        // companyPointIds is set only when ids were supplied. Otherwise FilterArgs keeps whatever
        // default it declares.
        FilterArgs args = new FilterArgs();
        if (companyPointIds != null) {
            args.companyPointIds = ArrayUtils.toObject(companyPointIds);
        }

        DiscountsFragment fragment = DiscountsFragment.newInstance(
                args, itemClickListener
        );
        // replace rather than add keeps one list fragment in fragment_Content even when onCreate
        // runs again after recreation.
        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();
    }
}
