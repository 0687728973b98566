/*
 * Opens the inherited debt screen without an account extra, so DebtSummaryFragment receives a null
 * account number.
 */
package ru.raltenor.ux.ib.debt;

import android.content.Context;
import android.content.Intent;

public class DebtActivity extends DebtByAccountActivity {

	public static final String TAG = DebtActivity.class.getSimpleName();

	public static void start(Context context) {
		Intent intent = new Intent(context, DebtActivity.class);
		context.startActivity(intent);
	}


}
