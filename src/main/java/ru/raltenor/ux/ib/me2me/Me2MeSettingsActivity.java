/*
 * Embeds the me2me settings Flutter page in a session activity that has a toolbar. It forwards
 * back presses, new intents, post-resume, memory trimming and user-leave hints to the page's
 * fragment. That fragment is assigned only in onCreate, so every forwarding override relies on
 * onCreate having run. On destroy, the router's open pages are closed before the base class tears
 * down.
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

public class Me2MeSettingsActivity extends SessionBaseFragmentActivity {

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, Me2MeSettingsActivity.class));
    }

    public FlutterFragment fragment;

    @Override
    public void onBackPressed() {
        // Without a super call, the Flutter page alone decides what back does.
        fragment.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toolbar is made the action bar before super.onCreate, so the base class's onCreate
        // already has it.
        setContentView(R.layout.activity_accruals);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Each onCreate, recreation included, builds a fresh page fragment and replaces the
        // content container with it.
        fragment = PageRouterKt.openPageFragmentByUrl(FlutterPage.ME2ME_SETTINGS);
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
        // No items are inflated; returning true still shows the (empty) menu.
        return true;
    }
}
