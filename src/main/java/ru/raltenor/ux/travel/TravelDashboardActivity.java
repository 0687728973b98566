/*
 * Shows the travel layout with a TravelFragment in its content container. On tablets it also
 * installs a custom action bar view and sends window titles into that view's text field instead of
 * the standard title.
 */
package ru.raltenor.ux.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class TravelDashboardActivity extends BaseFragmentActivity {

    public static final String TAG = TravelDashboardActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, TravelDashboardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel);

        // setCustomView has to come before setTitle(getTitle()), because the overridden setTitle
        // looks up its text view inside the custom view.
        if (isTablet()) {
            getSupportActionBar().setCustomView(R.layout.actionbar_dashbord_items);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setLogo(R.drawable.ic_empty);
            // set title
            setTitle(getTitle());
        }

        // replace adds a new TravelFragment every time onCreate runs, including after recreation.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_Content, TravelFragment.newInstance());
        transaction.commit();
    }

    /**
     * On tablets the text goes only into tv_actionBarProgress when that view exists; phones use
     * the default title handling.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (isTablet()) {
            TextView mTv_actionBarProgress = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);

            if (mTv_actionBarProgress != null)
                mTv_actionBarProgress.setText(title);

        } else
            super.setTitle(title);
    }
}
