/*
 * Shows the accruals Flutter page inside a session activity that has a toolbar and a left drawer
 * list. onCreate sets the layout and action bar before calling super.onCreate. It then moves the
 * toolbar below the status bar and sizes the drawer list 240 dp wide under the status and action
 * bars. Finally it puts a FlutterFragment, obtained from PageRouterKt for FlutterPage.ACCRUALS,
 * into fragment_content. Back presses, new intents, post-resume, memory trims and user-leave hints
 * are passed on to that fragment, and onDestroy closes opened pages through PageRouterKt.
 */
package ru.raltenor.ux.ib.accruals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.R;
import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class AccrualsActivity extends SessionBaseFragmentActivity {

    public FlutterFragment flutterFragment;

    public static void start(@NonNull Context context) {
        Intent starter = new Intent(context, AccrualsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and support action bar are set up before super.onCreate runs, so they
        // already exist when the base class's onCreate executes.
        setContentView(R.layout.activity_accruals);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is dereferenced directly, relying on setSupportActionBar having
        // just installed the toolbar.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        super.onCreate(savedInstanceState);

        int statusBarHeight = getStatusBarHeight();
        int actionBarHeight = getActionBarHeight();
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                toPixels(240, this), ViewGroup.LayoutParams.MATCH_PARENT);
        // The drawer starts below both bars, so it does not cover the toolbar; for example a 63 px
        // status bar and a 147 px action bar give a 210 px top margin.
        params.topMargin = statusBarHeight + actionBarHeight;
        params.gravity = Gravity.START;
        ConstraintLayout constraintLayout = findViewById(R.id.constraint_layout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // The toolbar's top is tied to the parent's top with the status bar height as margin, so
        // it sits beneath the status bar rather than under it.
        constraintSet.connect(R.id.toolbar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, statusBarHeight);
        constraintSet.applyTo(constraintLayout);
        ((ListView) findViewById(R.id.listView_left_drawer)).setLayoutParams(params);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every forwarding override below dereferences this field, so they depend on onCreate
        // having assigned it.
        flutterFragment = PageRouterKt.openPageFragmentByUrl(FlutterPage.ACCRUALS);
        ft.replace(R.id.fragment_content, flutterFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Converts density-independent pixels to pixels for the current display; 240 dp at density 3.0
     * gives 720 px, and the cast truncates any fraction.
     */
    public final int toPixels(int dp, Context context) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,context.getResources().getDisplayMetrics());
    }

    public final int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Stays 0 when the theme does not resolve actionBarSize.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    public final int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is absent, and
        // the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back handling goes only to the Flutter fragment; super.onBackPressed is not called here.
        flutterFragment.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Opened pages are closed before the base class tears the activity down.
        PageRouterKt.closeOpenedPages();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        flutterFragment.onNewIntent(intent);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        flutterFragment.onPostResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        flutterFragment.onTrimMemory(level);
    }

    @Override
    public void onUserLeaveHint() {
        flutterFragment.onUserLeaveHint();
    }
}
