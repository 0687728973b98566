/*
 * Dashboard variant of the discount settings screen. It loads the shared discounts layout, puts a
 * DiscountsOptionsFragment into R.id.fragment_Content and maps the Up button to Back. It extends
 * BaseFragmentActivity rather than a session-based base and takes no extras.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class DiscountsOptionsDashboardActivity extends BaseFragmentActivity {

    private static final String TAG = DiscountsOptionsDashboardActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent i = new Intent(context, DiscountsOptionsDashboardActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        // добавляем фрагмент настроек скидок
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = DiscountsOptionsFragment.newInstance();
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // android.R.id.home runs onBackPressed and returns true so the click is consumed; any
        // other item's result comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
