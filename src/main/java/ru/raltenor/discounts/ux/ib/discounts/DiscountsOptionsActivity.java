/*
 * Hosts the discounts options screen. It sets the shared activity_discounts layout and puts a
 * fresh DiscountsOptionsFragment into fragment_Content. The location-aware base activity supplies
 * the rest of the behaviour.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ux.base.BaseLocationFragmentActivity;

public class DiscountsOptionsActivity extends BaseLocationFragmentActivity {

    public static final String TAG = DiscountsOptionsActivity.class.getSimpleName();

    public DiscountsOptionsActivity() {
        super();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, DiscountsOptionsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DiscountsOptionsFragment fragment = DiscountsOptionsFragment.newInstance();
        // replace keeps a single options fragment in the container, even when onCreate runs again
        // after recreation.
        fragmentTransaction.replace(R.id.fragment_Content, fragment);
        fragmentTransaction.commit();
    }

}
