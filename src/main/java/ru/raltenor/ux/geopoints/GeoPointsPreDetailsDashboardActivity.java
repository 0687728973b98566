/*
 * Dashboard screen that lists geo points restricted to given ATM and office ids. start serialises
 * the id arrays to JSON strings in the intent and skips arrays that are null or empty. onCreate
 * sets the layout and places a GeoPointsListFragment built from those ids. The ids are parsed from
 * the intent on first access and then cached.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.ParserUtils;

public class GeoPointsPreDetailsDashboardActivity extends GeoPointBaseDashboardActivity {

    private static final String EXTRA_ATM_IDS = "extra_atm_ids";
    private static final String EXTRA_OFFICE_IDS = "extra_office_ids";

    /**
     * Lazily filled caches; null means not parsed yet or no extra was sent.
     */
    private Long[] atmIdsCache;
    private Long[] officeIdsCache;

    public static void start(Context context, Long[] atmIds, Long[] officeIds) {
        Intent intent = new Intent(context, GeoPointsPreDetailsDashboardActivity.class);
        Gson gson = ParserUtils.newGson();
        // Empty arrays are not stored, so the receiving side sees null for them, not an empty
        // array.
        if (atmIds != null && atmIds.length > 0)
            intent.putExtra(EXTRA_ATM_IDS, gson.toJson(atmIds));
        if (officeIds != null && officeIds.length > 0)
            intent.putExtra(EXTRA_OFFICE_IDS, gson.toJson(officeIds));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_geopoints);

        showListFragment();
    }

    /**
     * A null result is cached as null, so an absent extra is checked again on every call.
     */
    public Long[] getAtmIds() {
        if (atmIdsCache == null) {
            atmIdsCache = parseAtmIds();
        }
        return atmIdsCache;
    }

    private Long[] parseAtmIds() {
        Long[] result = null;

        if (getIntent().hasExtra(EXTRA_ATM_IDS)) {
            String json = getIntent().getStringExtra(EXTRA_ATM_IDS);
            Gson gson = ParserUtils.newGson();
            result = gson.fromJson(json, Long[].class);
        }
        return result;
    }

    public Long[] getOfficeIds() {
        if (officeIdsCache == null) {
            officeIdsCache = parseOfficeIds();
        }
        return officeIdsCache;
    }

    private Long[] parseOfficeIds() {
        Long[] result = null;

        if (getIntent().hasExtra(EXTRA_OFFICE_IDS)) {
            String json = getIntent().getStringExtra(EXTRA_OFFICE_IDS);
            Gson gson = ParserUtils.newGson();
            result = gson.fromJson(json, Long[].class);
        }
        return result;
    }

    /**
     * Replaces whatever fragment is in the content container.
     */
    private void showListFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = GeoPointsListFragment.newInstance(getAtmIds(), getOfficeIds());
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }
}
