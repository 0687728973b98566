/*
 * Opens a Flutter page for closing an account. start puts the account number into the launch
 * intent, and getFragment reads it back and passes it to the page router, which builds the hosted
 * FlutterFragment.
 */
package ru.raltenor.ux.ib.closeaccount;

import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterFragment;

import ru.raltenor.helper.FlutterPage;
import ru.raltenor.helper.PageRouterKt;
import ru.raltenor.ux.base.FlutterSessionBaseFragmentActivity;

public class CloseAccountActivity extends FlutterSessionBaseFragmentActivity {

    public static final String EXTRA_ACCOUNT_NUMBER = "EXTRA_ACCOUNT_NUMBER";

    public static void start(Context context, String accountNumber) {
        Intent intent = new Intent(context, CloseAccountActivity.class);
        // If the account number is null the extra is left out, so getStringExtra returns null and
        // the router receives null.
        if (accountNumber != null)
            intent.putExtra(EXTRA_ACCOUNT_NUMBER, accountNumber);
        context.startActivity(intent);
    }

    @Override
    public FlutterFragment getFragment() {
        String accountId = getIntent().getStringExtra(EXTRA_ACCOUNT_NUMBER);
        return PageRouterKt.openPageFragmentByUrl(FlutterPage.CLOSE_ACCOUNT, accountId);
    }
}
