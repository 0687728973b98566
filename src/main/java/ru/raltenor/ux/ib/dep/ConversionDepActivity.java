/*
 * Opens the deposit conversion screen, which uses ConversionSelectActivity unchanged, and passes
 * it the account checker and a multi-deposit flag as intent extras.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;

import ru.raltenor.ux.ib.ConversionSelectActivity;
import ru.raltenor.ux.ib.ConversionSelectFragment;

public class ConversionDepActivity extends ConversionSelectActivity {

    public static void start(Context context, ConversionSelectFragment.AccountChecker accountChecker) {
        // Passes false as the multi-deposit flag, so this overload always starts a single-deposit
        // conversion.
        start(context, accountChecker, false);
    }

    public static void start(Context context, ConversionSelectFragment.AccountChecker accountChecker, boolean isMultiDepositType) {
        Intent intent = new Intent(context, ConversionDepActivity.class);
        intent.putExtra("extra_account_checker", accountChecker);
        intent.putExtra("extra_multi_deposit", isMultiDepositType);
        context.startActivity(intent);
    }
}
