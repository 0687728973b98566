/*
 * Hosts the documents page as a FlutterFragment in a screen with a toolbar and a left drawer list.
 * onCreate builds the fragment through the page router, places the toolbar below the status bar
 * and the drawer below the toolbar, then puts the fragment into the content container. Later
 * callbacks such as back, new intent, post-resume, trim memory and user-leave are passed on to
 * that fragment, so the field must be set in onCreate before any of them run. Destroying the
 * activity also closes the pages the router opened.
 */
package ru.raltenor.ux.ib.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.R;
import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DocumentsActivity extends SessionBaseFragmentActivity {

  public static void start(Context context) {
    Intent intent = new Intent(context, DocumentsActivity.class);
    context.startActivity(intent);
  }

  public FlutterFragment fragment;

  @Override
  public void onBackPressed() {
    // Back is handed only to the fragment, and super is not called, so the activity's default back
    // handling does not run.
    fragment.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_accruals);

    Toolbar toolbarView = findViewById(R.id.toolbar);
    setSupportActionBar(toolbarView);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
    super.onCreate(savedInstanceState);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    fragment = PageRouterKt.openPageFragmentByUrl(FlutterPage.DOCUMENTS);

    final int statusBarHeight = getStatusBarHeight();
    final int actionBarHeight = getActionBarSize();

    // The drawer list is 240 dp wide and full height. Its top margin equals the status bar height
    // plus the action bar height, so it starts under the toolbar.
    DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(dpToPx(240, this), LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.topMargin = statusBarHeight + actionBarHeight;
    layoutParams.gravity = GravityCompat.START;

    ConstraintLayout mainConstraintLayout = findViewById(R.id.constraint_layout);
    ConstraintSet cs = new ConstraintSet();

    cs.clone(mainConstraintLayout);
    cs.connect(R.id.toolbar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, statusBarHeight);
    cs.applyTo(mainConstraintLayout);

    ListView lv = findViewById(R.id.listView_left_drawer);
    lv.setLayoutParams(layoutParams);

    transaction.replace(R.id.fragment_content, fragment);
    transaction.commit();
  }

  public final int dpToPx(int dp, @NonNull Context context) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
      context.getResources().getDisplayMetrics());
  }


  @Override
  public void onDestroy() {
    PageRouterKt.closeOpenedPages();
    super.onDestroy();
  }

  @Override
  public void onNewIntent(@NonNull Intent intent) {
    super.onNewIntent(intent);
    fragment.onNewIntent(intent);
  }


  @Override
  public void onPostResume() {
    super.onPostResume();
    fragment.onPostResume();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    fragment.onTrimMemory(level);
  }

  @Override
  public void onUserLeaveHint() {
    fragment.onUserLeaveHint();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating anything, so no option items are added.
    return true;
  }

  public final int getStatusBarHeight() {
    int result = 0;
    // Reads the platform's status_bar_height dimension. If it is not found, the id is 0 and the
    // method returns 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public final int getActionBarSize() {
    TypedValue typedValue = new TypedValue();
    int toolbarSize = 0;
    // Resolves the theme's actionBarSize to pixels. If the theme lacks it, the result stays 0.
    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
      toolbarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
    }
    return toolbarSize;
  }
}
