/*
 * Runs the me2me transfer Flutter page inside a session activity with a toolbar and sends activity
 * callbacks on to the page's fragment. The fragment is made in onCreate and held in a field that
 * the other overrides dereference. They therefore assume onCreate has completed. Leaving the
 * activity closes the router's opened pages before the base class's own teardown.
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

public class Me2MeTransferActivity extends SessionBaseFragmentActivity {

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, Me2MeTransferActivity.class));
    }

    public FlutterFragment fragment;

    @Override
    public void onBackPressed() {
        // Back is handled only by the Flutter page; the activity does not call super and so does
        // not close itself here.
        fragment.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content view and action bar are set before super.onCreate, so the base class starts with
        // the toolbar installed.
        setContentView(R.layout.activity_accruals);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A new fragment is made on every onCreate, recreation included, and replaces anything
        // already in fragment_content.
        fragment = PageRouterKt.openPageFragmentByUrl(FlutterPage.ME2ME_TRANSFER);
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
        // true with no inflated items gives an empty options menu.
        return true;
    }

}
