package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Hosts DurationOfSessionPhoneFragment on phones; the fragment closes this activity once the duration is changed.
 */
public class DurationOfSessionActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DurationOfSessionActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, DurationOfSessionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(R.string.dlitelnost_sessii);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_Content, DurationOfSessionPhoneFragment.newInstance());
            transaction.commit();
        }
    }
}
