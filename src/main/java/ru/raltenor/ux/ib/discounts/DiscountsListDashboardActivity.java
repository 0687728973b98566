/*
 * Shows the discount list limited to a given set of company points, and makes the Up button act as
 * Back. start packs the point IDs into a long[] intent extra. onCreate reads the extra back,
 * converts it with ArrayUtils.toObject into FilterArgs and passes that, with an item-click
 * listener, to a DiscountsFragment placed in R.id.fragment_Content. Tapping an item opens
 * DiscountsDetailMenuActivity for the tapped company and point, with showAllPoints set to true.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.utils.project.ArrayUtils;

/**
 * Список скидок с фильтром по заданным точкам
 */
public class DiscountsListDashboardActivity extends DiscountBaseDashboardActivity {

    private static final String TAG = DiscountsListDashboardActivity.class.getSimpleName();

    private static final String EXTRA_COMPANY_POINT_IDS = "extra_company_point_ids";

    /**
     * With a null list no extra is written, so the started screen leaves
     * FilterArgs.companyPointIds at its default.
     */
    public static void start(Context context, ArrayList<Long> companyPointIds) {
        Intent i = new Intent(context, DiscountsListDashboardActivity.class);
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
        // The extra is read only when the key exists; otherwise companyPointIds stays null and the
        // filter field is never set.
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

        // replace swaps out whatever fragment R.id.fragment_Content already holds for the new list
        // fragment.
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The Up (home) item runs onBackPressed and is reported as handled by returning true;
        // every other item's result comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
