/*
 * Edits a cash-only payment recipient full-screen. start() serialises the recipient to JSON and
 * passes it along with a ResultReceiver. onCreate parses it back as CashOnlyPoluchatel and hosts a
 * CashOnlyPoluchatelFragment given both values, with the last argument false where the dialog
 * version passes true.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class CashOnlyPoluchatelActivity extends SessionBaseFragmentActivity {

	public static final String TAG = CashOnlyPoluchatelActivity.class.getSimpleName();

	public static final String EXTRA_POLUCHATEL = "extra_poluchatel";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public CashOnlyPoluchatelFragment.CashOnlyPoluchatel poluchatel;
	public ResultReceiver resultReceiver;

	public static void start(Context context, PoluchatelAbstractClass poluchatel,
			ResultReceiver resultReceiver) {
		Intent i = new Intent(context, CashOnlyPoluchatelActivity.class);

		Gson gson = ParserUtils.newGson();
		String data = gson.toJson(poluchatel);

		i.putExtra(EXTRA_POLUCHATEL, data);
		i.putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);

		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gson gson = ParserUtils.newGson();

		// Whatever subclass was passed in is read back as CashOnlyPoluchatel, and Gson drops any
		// fields that type lacks.
		poluchatel = gson.fromJson(getIntent().getStringExtra(EXTRA_POLUCHATEL),
				CashOnlyPoluchatelFragment.CashOnlyPoluchatel.class);
		resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);

		// Closes only when both extras are missing; either one alone is enough to show the editor.
		if (poluchatel == null && resultReceiver == null) {
			finishIfEmpty(null);
			return;
		}

		setContentView(R.layout.activity_insidepayrub_edit_poluchatel);

		// Skipped on recreation so the restored fragment is not duplicated.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_Content, CashOnlyPoluchatelFragment.newInstance(
					poluchatel, resultReceiver, false));
			fragmentTransaction.commit();
		}
	}

}
