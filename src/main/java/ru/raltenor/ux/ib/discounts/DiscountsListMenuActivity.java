/*
 * Shows the discount list limited to a given set of company points, inside the menu-style base
 * screen. start packs the point IDs into a long[] extra under extra_company_point_ids. onCreate
 * reads the extra back, converts it with ArrayUtils.toObject into FilterArgs and passes that, with
 * an item-click listener, to a DiscountsFragment in R.id.fragment_Content. Tapping an item opens
 * DiscountsDetailMenuActivity with the tapped company and point and showAllPoints set to true.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.utils.project.ArrayUtils;

/**
 * Список скидок с фильтром по заданным точкам
 */
public class DiscountsListMenuActivity extends DiscountBaseMenuActivity {

    private static final String TAG = DiscountsListMenuActivity.class.getSimpleName();

    private static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";

    /**
     * A null list writes no extra, so the started screen leaves FilterArgs.companyPointIds at its
     * default.
     */
    public static void start(Context context, ArrayList<Long> companyPointIds) {
        Intent i = new Intent(context, DiscountsListMenuActivity.class);
        if (companyPointIds != null) {
            long[] companyPointIdsArray = ArrayUtils.convertToArray(companyPointIds, true);
            i.putExtra(EXTRA_COMPANY_POINT_IDS, companyPointIdsArray);
        }
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        // читаем и передаем ID нужных точек
        long[] companyPointIds = null;
        // The extra is read only when present; otherwise companyPointIds stays null and the filter
        // field is not set.
        if (getIntent().hasExtra(EXTRA_COMPANY_POINT_IDS)) {
            companyPointIds = getIntent().getLongArrayExtra(EXTRA_COMPANY_POINT_IDS);
        }

        // добавляем фрагмент на эту активити
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        DiscountsFragment.OnItemClickListener listener = new DiscountsFragment.OnItemClickListener() {
            @Override
            public void onItemClick(Long companyId, Long companyPointId, String companyName) {
                DiscountsDetailFragment.Params p = new DiscountsDetailFragment.Params();
                p.companyPointId = companyPointId;
                p.companyId = companyId;
                p.showAllPoints = true;
                DiscountsDetailMenuActivity.start(getActivity(), p);
            }
        };

        FilterArgs filterArgs = new FilterArgs();
        if (companyPointIds != null) {
            filterArgs.companyPointIds = ArrayUtils.toObject(companyPointIds);
        }

        Fragment fragment = DiscountsFragment.newInstance(filterArgs, listener);

        // replace swaps out whatever fragment R.id.fragment_Content already holds for the new
        // list.
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }
}
