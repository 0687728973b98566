/*
 * Session-based screen for discount settings, opened without extras. It places a
 * DiscountsOptionsFragment into R.id.fragment_Content of the shared discounts layout.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DiscountsOptionsActivity extends SessionBaseFragmentActivity {
    private static final String TAG = DiscountsOptionsActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent i = new Intent(context, DiscountsOptionsActivity.class);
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
        // The layout must be set before this transaction because the transaction targets its
        // R.id.fragment_Content. Using replace leaves only this settings fragment in the
        // container.
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
    }
}
