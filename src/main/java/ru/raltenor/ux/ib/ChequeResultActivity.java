/*
 * Opens the statement result screen for one account and hosts a ChequeResultFragment built from
 * the account passed in the launching intent.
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
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 *
 * Экран вывода списка операций по банковской выписке
 *
 */
public class ChequeResultActivity extends SessionBaseFragmentActivity {

    public static final String TAG = ChequeResultActivity.class.getSimpleName();
    public static final String EXTRA_ACCOUNT = "extra_account";

    /**
     * The account extra is added only when it is non-null; without it the fragment receives a null
     * account.
     */
    public static void start(@NonNull Context context, @Nullable String account) {
        Intent intent = new Intent(context, ChequeResultActivity.class);

        if (account != null)
            intent.putExtra(EXTRA_ACCOUNT, account);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chequeresult);
        loadFragment();
    }

    /**
     * Подгружает {@link ChequeResultFragment}.
     */
    public final void loadFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ChequeResultFragment.ChequeParams params = new ChequeResultFragment.ChequeParams();
        // Reads the account back with the same EXTRA_ACCOUNT key that start writes; loadFragment
        // runs on every onCreate, so the fragment is replaced each time.
        params.account = getIntent().getStringExtra(EXTRA_ACCOUNT);

        ft.replace(R.id.fragment_Content, ChequeResultFragment.newInstance(params));
        ft.commit();
    }
}
