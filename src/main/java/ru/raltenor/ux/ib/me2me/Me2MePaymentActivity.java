/*
 * Hosts the me2me payment Flutter page in a session activity, with a toolbar and the layout shared
 * by the other me2me screens. onCreate builds the page fragment and stores it in a field, and
 * every lifecycle override after it forwards to that field. None of those overrides may run before
 * onCreate. Destroying the activity first closes the pages the router has open, then runs the base
 * teardown.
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

public class Me2MePaymentActivity extends SessionBaseFragmentActivity {
    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, Me2MePaymentActivity.class));
    }

    public FlutterFragment fragment;

    @Override
    public void onBackPressed() {
        // Back presses go only to the Flutter page; the activity does not call super, so it never
        // finishes by itself here.
        fragment.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Layout and toolbar are set up ahead of super.onCreate, so the base class starts with the
        // action bar already in place.
        setContentView(R.layout.activity_accruals);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The fragment is created anew on each onCreate, even after recreation, and put into
        // fragment_content with replace.
        fragment = PageRouterKt.openPageFragmentByUrl(FlutterPage.ME2ME_PAYMENT);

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
        // true is returned without inflating any items, so the menu is empty.
        return true;
    }
}
