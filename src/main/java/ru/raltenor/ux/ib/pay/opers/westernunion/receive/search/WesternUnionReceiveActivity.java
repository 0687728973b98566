/*
 * Hosts the lookup screen. Starting it with no extras inflates a single-container layout and
 * places a fresh WesternUnionReceiveFragment in it.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receive.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class WesternUnionReceiveActivity extends SessionBaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WesternUnionReceiveActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_widget);

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_Content, WesternUnionReceiveFragment.newInstance());
            transaction.commit();
        }
    }
}
