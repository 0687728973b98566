package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Hosts ChangeLoginFragment on phones; the fragment closes this activity once the login is changed.
 */
public class ChangeLoginActivity extends SessionBaseFragmentActivity {

    public static final String TAG = ChangeLoginActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(R.string.smena_logina);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_Content, ChangeLoginFragment.newInstance());
            transaction.commit();
        }
    }
}
