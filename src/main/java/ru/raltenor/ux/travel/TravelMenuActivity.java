/*
 * Opens the same travel layout and TravelFragment as TravelDashboardActivity. It extends
 * SessionBaseFragmentActivity instead and does no tablet action bar setup.
 */
package ru.raltenor.ux.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class TravelMenuActivity extends SessionBaseFragmentActivity {

    public static final String TAG = TravelMenuActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, TravelMenuActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel);

        // replace puts a new TravelFragment into fragment_Content, taking the place of any
        // fragment already there.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_Content, TravelFragment.newInstance());
        transaction.commit();
    }
}
