/*
 * Activity hosting FingerprintHelpFragment. start passes the initial flag as an extra, and
 * onCreate reads it, defaulting to false, and places a new fragment built with it in the content
 * container.
 */
package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class FingerprintHelpActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_IS_INITIAL = "IS_INITIAL";

    public static void start(Context context, boolean isInitial) {
        Intent intent = new Intent(context, FingerprintHelpActivity.class);
        intent.putExtra(EXTRA_IS_INITIAL, isInitial);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fingerprint_help);


        Intent intent = getIntent();

        boolean isInitial = intent.getBooleanExtra(EXTRA_IS_INITIAL, false);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Runs on every creation, including recreation with saved state, so a fresh fragment
        // always replaces whatever the container held.
        fragmentTransaction.replace(R.id.fragment_Content, FingerprintHelpFragment.newInstance(isInitial));
        fragmentTransaction.commit();


    }
}
