package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * активити телефонной версии- показывает первый экран категорий скидок
 */
public class DiscountsPhoneActivity extends SessionBaseFragmentActivity {

    /**
     * Launcher that forwards straight to the category menu screen.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, DiscountsPhoneActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only starts the category screen; this activity sets no content view of its own.
        super.onCreate(savedInstanceState);

        // запускаем первый экран меню- категории скидок
        DiscountsCatMenuActivity.start(this);
    }
}
