package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Deposits screen of the main menu; hosts DepsFragment, limited to one account when an account
 * code is passed (see DepAccountsActivity).
 */
public class DepsActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DepsActivity.class.getSimpleName();

    public static final String EXTRA_SHOW_ONLY_ACTIONS = "extra_show_only_actions";
    public static final String EXTRA_SHOW_ACCOUNT_CODE = "extra_show_account_code";

    /**
     * Read from the intent; false when the extra is absent.
     */
    public boolean showOnlyActions;
    public String showAccountCode;

    /**
     * When showOnlyActions is null, the extra is left out.
     */
    public static void start(Context context, Boolean showOnlyActions) {
        Intent intent = new Intent(context, DepsActivity.class);
        if (showOnlyActions != null) {
            intent.putExtra(EXTRA_SHOW_ONLY_ACTIONS, showOnlyActions);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deps);

        showOnlyActions = getIntent().getBooleanExtra(EXTRA_SHOW_ONLY_ACTIONS, false);
        showAccountCode = getIntent().getStringExtra(EXTRA_SHOW_ACCOUNT_CODE);

        // After recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            Fragment fragment = showAccountCode != null
                    ? DepsFragment.newInstance(showAccountCode)
                    : DepsFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();
        }
    }
}
