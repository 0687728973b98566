/*
 * Hosts the PIN set/change screen for a single card. start passes PinSetParams as intent extras
 * and opens the activity for a result with request code 10. onCreate rebuilds the params from the
 * extras, picks the title according to whether the card needs its PIN set or changed, and puts a
 * PinSetChangeFragment into the content container.
 */
package ru.raltenor.ux.ib.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class PinSetChangeActivity extends SessionBaseFragmentActivity{

    public static void start(Activity activity, PinSetParams params) {
        Intent intent = new Intent(activity, PinSetChangeActivity.class);
        intent.putExtras(params.toBundle());
        activity.startActivityForResult(intent, 10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_set_layout);
        // An intent without extras finishes the activity at once, because there are no params to
        // build the screen from.
        if (getIntent() != null && getIntent().getExtras() != null) {
            PinSetParams params = BaseParams.fromBundle(getIntent().getExtras(),
                    PinSetParams.class);
            // The fragment is added and the title set only when the params parse and contain a
            // card item.
            if (params != null && params.cardItem != null) {
                setTitle(params.cardItem.getPinChangeNeeded() ? R.string.new_card_set_pin : R.string.new_card_change_pin);
                FragmentManager fm = getSupportFragmentManager();

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment_Content, PinSetChangeFragment.newInstance(params));
                transaction.commit();
            }
        } else {
            finish();
        }
    }
}
