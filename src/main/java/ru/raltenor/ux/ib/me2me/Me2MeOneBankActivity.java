/*
 * Shows one Flutter page, the one-bank me2me screen, inside a session activity with a toolbar, and
 * passes Android lifecycle and input callbacks on to that page's fragment. The fragment is built
 * in onCreate and kept in a field. Every other override dereferences that field, so each one
 * depends on onCreate having finished. When the activity is destroyed, the router's open pages are
 * closed.
 */
package ru.raltenor.ux.ib.me2me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.R;
import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class Me2MeOneBankActivity extends SessionBaseFragmentActivity {

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, Me2MeOneBankActivity.class));
    }

    public FlutterFragment fragment;

    @Override
    public void onBackPressed() {

        // super is not called, so back navigation is left entirely to the Flutter page rather than
        // finishing the activity.
        fragment.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_accruals);

        // The toolbar becomes the action bar before super.onCreate runs, so the base class's
        // onCreate already sees it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A new fragment is built on every onCreate, including after recreation, and replaces
        // whatever is in fragment_content.
        fragment = PageRouterKt.openPageFragmentByUrl(FlutterPage.ME2ME_ONE_BANK);

        transaction.replace(R.id.fragment_content, fragment);

        transaction.commit();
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

        // Returning true with nothing inflated shows an options menu with no items.
        return true;
    }

}
