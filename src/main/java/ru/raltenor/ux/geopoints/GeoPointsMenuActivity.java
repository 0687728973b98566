/*
 * Screen with a menu whose main frame holds the geo point fragment chosen by
 * MapUtils.newGeoPointFragment. start launches it from any Context.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;

public class GeoPointsMenuActivity extends GeoPointBaseMenuActivity {

    private static final String TAG = GeoPointsMenuActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, GeoPointsMenuActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_frame_with_menu);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = MapUtils.newGeoPointFragment(this);
        // replace is called on every onCreate, so after recreation a fragment restored into
        // fl_mainContent is swapped for a new one.
        ft.replace(R.id.fl_mainContent, fragment);
        ft.commit();
    }

}
