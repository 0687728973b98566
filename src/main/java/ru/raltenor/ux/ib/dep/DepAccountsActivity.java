/*
 * Opens the deposit accounts screen, which uses DepsActivity unchanged. Each argument becomes an
 * intent extra only when it is non-null, so passing null leaves that key out of the intent.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;

public class DepAccountsActivity extends DepsActivity {

    public static final String TAG = DepAccountsActivity.class.getSimpleName();

    public static void start(Context context, Boolean showOnlyActions) {
        Intent intent = new Intent(context, DepAccountsActivity.class);

        if (showOnlyActions != null) {
            intent.putExtra("extra_show_only_actions", showOnlyActions);
        }

        context.startActivity(intent);
    }

    /**
     * Same as the overload above, with an account code added; either argument can be null, and the
     * extras are then written independently of each other.
     */
    public static void start(Context context, String showAccountCode, Boolean showOnlyActions) {
        Intent intent = new Intent(context, DepAccountsActivity.class);

        if (showOnlyActions != null) {
            intent.putExtra("extra_show_only_actions", showOnlyActions);
        }

        if (showAccountCode != null) {
            intent.putExtra("extra_show_account_code", showAccountCode);
        }

        context.startActivity(intent);
    }
}
