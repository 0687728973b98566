/*
 * Hosts the tablet discounts screen: it refuses to run on phones, sets up a custom action bar and
 * breadcrumbs, and on each resume makes sure a DiscountsTabletFragment fills the content
 * container. Back presses pop the fragment back stack first and only leave the activity when the
 * stack is empty. On tablets, titles go into a text view inside the custom action bar view instead
 * of the standard title.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.FragmentBreadCrumbs;
import ru.raltenor.discounts.ux.base.BaseDashbordActivity;

public class DiscountsTabletActivity extends BaseDashbordActivity {
    public static final String TAG = DiscountsTabletActivity.class.getSimpleName();
    public FragmentBreadCrumbs breadCrumbs;

    public static void start(Context context) {
        Intent intent = new Intent(context, DiscountsTabletActivity.class);
        context.startActivity(intent);
    }

    public static FragmentBreadCrumbs getBreadCrumbs(DiscountsTabletActivity a) {
        return a.breadCrumbs;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        // With entries on the stack, Back returns to the previous fragment and the activity stays
        // open.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return skips layout inflation, so a phone never reaches the action bar setup
        // below.
        if (isPhone()) {
            finishWithMessage("Is not phone activity");
            return;
        }

        setContentView(R.layout.activity_discountstablet);

        getSupportActionBar().setCustomView(R.layout.actionbar_dashbord_items);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_empty);

        // Runs after the custom view is set, so on a tablet the activity's own title is copied
        // into the custom view's text field.
        setTitle(getTitle());

        // Must run after setContentView, or the view cannot be found; onPostResume relies on this
        // field being set.
        breadCrumbs = (FragmentBreadCrumbs) findViewById(R.id.fragmentBreadCrumbs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onHomeClicked() {
        finish();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();


        // onPostResume runs on the UI thread, and runOnUiThread then runs the body at once, not
        // later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                Fragment f = fm.findFragmentById(R.id.fragment_Content);
                // The instanceof check keeps an existing DiscountsTabletFragment, for example one
                // restored after rotation, instead of replacing it on every resume.
                if (!(f instanceof DiscountsTabletFragment)) {
                    FragmentTransaction ft = fm.beginTransaction();
                    f = DiscountsTabletFragment.newInstance();
                    ft.replace(R.id.fragment_Content, f);
                    ft.commit();
                    // The base breadcrumb name is set only when a new fragment is installed.
                    getBreadCrumbs(DiscountsTabletActivity.this).setBaseItemName(R.string.skidki);
                }
            }
        });

    }

    @Override
    public void setTitle(CharSequence title) {
        if (isTablet()) {
            TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);
            // The custom layout may lack this view; then the title is silently dropped instead of
            // failing.
            if (tv != null) {
                tv.setText(title);
            }
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (isTablet()) {
            TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);
            if (tv != null) {
                tv.setText(titleId);
            }
        } else {
            super.setTitle(titleId);
        }
    }
}
