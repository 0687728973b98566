/*
 * Hosts GeoPointsOptionsFragment in a single frame, and start launches the screen from any
 * Context.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class GeoPointsOptionsDashboardActivity extends BaseFragmentActivity {
    public static final String TAG = GeoPointsOptionsDashboardActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, GeoPointsOptionsDashboardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = GeoPointsOptionsFragment.newInstance();
        // replace is called on every onCreate, including recreation, so any restored fragment in
        // fl_mainContent is swapped for a fresh GeoPointsOptionsFragment.
        ft.replace(R.id.fl_mainContent, fragment);
        ft.commit();
    }
}
