/*
 * Hosts the FlutterFragment returned by the subclass in the activity_flutter layout and forwards
 * activity events to it. onCreate must run first, since the forwarding methods use the fragment it
 * stores.
 */
package ru.raltenor.ux.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.R;
import ru.raltenor.helper.PageRouterKt;

public abstract class FlutterSessionBaseFragmentActivity extends SessionBaseFragmentActivity {

    public FlutterFragment flutterFragment;

    public abstract FlutterFragment getFragment();

    @Override
    public void onBackPressed() {
        // super is not called, so back handling is left entirely to the Flutter side.
        flutterFragment.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        flutterFragment = getFragment();
        // replace runs on every creation, including after recreation, so a fresh fragment from
        // getFragment takes the container each time.
        fragmentTransaction.replace(R.id.fragment_content, flutterFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        // Opened pages are closed before the superclass tears the activity down.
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
