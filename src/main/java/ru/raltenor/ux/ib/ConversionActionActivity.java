/*
 * Opens the currency conversion screen for a chosen currency and a symbol to buy, optionally tied
 * to a multi-currency deposit. start packs these values as intent extras. onCreate reads them back
 * and, after checking the two required ones, adds a ConversionActionFragment built from all three.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.Currency;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class ConversionActionActivity extends SessionBaseFragmentActivity {
    public static final String EXTRA_COURSE_CURRENCY = "extra_course_currency";
    public static final String EXTRA_BUY_CURRENCY = "extra_buy_currency";
    public static final String EXTRA_MULTI_DEPOSIT = "extra_multi_deposit";

    public static void start(@NonNull final Context context, @NonNull final Currency currency,
                             @NonNull final String buySymbol, @Nullable IdepMultiCurrencyDeposit accForConvertation) {
        Intent intent = new Intent(context, ConversionActionActivity.class);
        // Currency and IdepMultiCurrencyDeposit travel as Serializable extras and are read back
        // with getSerializableExtra.
        intent.putExtra(EXTRA_COURSE_CURRENCY, currency);
        intent.putExtra(EXTRA_BUY_CURRENCY, buySymbol);
        // The deposit extra is optional; when it is absent, onCreate reads null and passes it on
        // to the fragment.
        if (accForConvertation != null)
            intent.putExtra(EXTRA_MULTI_DEPOSIT, accForConvertation);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversion_action);

        Currency currency = (Currency) getIntent().getSerializableExtra(EXTRA_COURSE_CURRENCY);
        String buyCurrency = getIntent().getStringExtra(EXTRA_BUY_CURRENCY);
        IdepMultiCurrencyDeposit multiDepositForConvertation = (IdepMultiCurrencyDeposit) getIntent().getSerializableExtra(EXTRA_MULTI_DEPOSIT);

        // When finishIfEmpty returns true, onCreate ends before any fragment is added; the deposit
        // has no such check because it may be null.
        if (finishIfEmpty(currency, "currency is empty"))
            return;

        if (finishIfEmpty(buyCurrency, "buyCurrency is empty"))
            return;

        // Only on first creation: after recreation the FragmentManager restores the existing
        // fragment, and replacing it here would put a fresh one in its place.
        if (savedInstanceState == null) {
            FragmentManager mgr = getSupportFragmentManager();
            ConversionActionFragment fragment = ConversionActionFragment.newIntent(currency, buyCurrency, multiDepositForConvertation);
            FragmentTransaction ft = mgr.beginTransaction();
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();
        }
    }
}
