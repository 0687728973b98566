/*
 * Menu screen that shows a GeoPointsListFragment limited to ATM and office ids passed in the
 * intent. The ids travel as JSON strings, which are omitted when the arrays are null or empty.
 * They are parsed once in onCreate, with no caching.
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

public class GeoPointsPreDetailsMenuActivity extends GeoPointBaseMenuActivity {

    private static final String EXTRA_ATM_IDS = "extra_atm_ids";
    private static final String EXTRA_OFFICE_IDS = "extra_office_ids";

    /**
     * Long[] is carried as a JSON string extra; an absent extra yields null in onCreate.
     */
    public static void start(Context context, Long[] atmIds, Long[] officeIds) {
        Intent intent = new Intent(context, GeoPointsPreDetailsMenuActivity.class);
        Gson gson = ParserUtils.newGson();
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

        Gson gson = ParserUtils.newGson();
        Long[] atmIds = null;
        Long[] officeIds = null;
        if (getIntent().hasExtra(EXTRA_ATM_IDS)) {
            String json = getIntent().getStringExtra(EXTRA_ATM_IDS);
            atmIds = gson.fromJson(json, Long[].class);
        }
        if (getIntent().hasExtra(EXTRA_OFFICE_IDS)) {
            String json = getIntent().getStringExtra(EXTRA_OFFICE_IDS);
            officeIds = gson.fromJson(json, Long[].class);
        }

        // The fragment is replaced on every onCreate, including re-creation.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = GeoPointsListFragment.newInstance(atmIds, officeIds);
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }
}
