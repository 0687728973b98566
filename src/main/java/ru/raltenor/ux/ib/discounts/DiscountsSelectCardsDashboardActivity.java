package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * Same screen as DiscountsSelectCardsActivity, but built on BaseFragmentActivity. The home button
 * also closes the screen.
 */
public class DiscountsSelectCardsDashboardActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DiscountsSelectCardsDashboardActivity.class);
        context.startActivity(intent);
    }

    private static final String TAG = DiscountsSelectCardsDashboardActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = DiscountsSelectCardFragment.newInstance();
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // The up/home button and the ok item both just finish. The selection is already saved
            // when this happens.
            case android.R.id.home:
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

        // Cancel is hidden because changes are saved immediately and cannot be undone from here.
        menu.findItem(R.id.menu_cancel).setVisible(false);
        menu.findItem(R.id.menu_ok).setTitle(R.string.gotovo);
        return super.onCreateOptionsMenu(menu);
    }
}
