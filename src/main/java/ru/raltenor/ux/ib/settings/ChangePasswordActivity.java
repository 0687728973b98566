package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Hosts ChangePasswordPhoneFragment on phones; the fragment closes this activity once the password is changed.
 */
public class ChangePasswordActivity extends SessionBaseFragmentActivity {

    public static final String TAG = ChangePasswordActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(R.string.smena_parolya);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_Content, ChangePasswordPhoneFragment.newInstance());
            transaction.commit();
        }
    }
}
