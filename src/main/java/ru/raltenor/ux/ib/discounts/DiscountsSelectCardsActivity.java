/*
 * Hosts DiscountsSelectCardFragment in the activity_discounts container for the session-based part
 * of the app, reusing the shared OK/cancel menu with cancel hidden and OK titled "gotovo". Only OK
 * finishes the activity here; the home button and every other item go to the base class. The
 * fragment saves the selection itself, so closing the activity returns no result.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DiscountsSelectCardsActivity extends SessionBaseFragmentActivity {

    @SuppressWarnings("unused")
    private static final String TAG = DiscountsSelectCardsActivity.class.getSimpleName();

    /**
     * Starts the activity with a plain intent that has no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DiscountsSelectCardsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        // savedInstanceState is not checked, so every create, including recreation, replaces the
        // content with a new fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = DiscountsSelectCardFragment.newInstance();
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // Unlike the dashboard variant, the home button is not handled here.
            case R.id.menu_ok:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok_cancel, menu);

        menu.findItem(R.id.menu_cancel).setVisible(false);
        menu.findItem(R.id.menu_ok).setTitle(R.string.gotovo);
        return super.onCreateOptionsMenu(menu);
    }
}
