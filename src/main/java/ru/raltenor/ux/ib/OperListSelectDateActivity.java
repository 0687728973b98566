/*
 * Hosts OperListSelectDateFragment in R.id.fragment_Content and passes it the
 * OperListSelectDateParams that start() stored in the intent as Gson JSON. onCreate finishes
 * through finishIfEmpty when no params can be read, before any fragment is shown. Params are
 * parsed on first use and cached in the field.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class OperListSelectDateActivity extends SessionBaseFragmentActivity {
	public static final String TAG = OperListSelectDateActivity.class.getSimpleName();

	public static final String EXTRA_PARAMS = "extra_params";

	/**
	 * With null params no extra is added, so the started activity finishes itself in onCreate.
	 */
	public static void start(Context context, OperListSelectDateParams params) {
		Intent intent = new Intent(context, OperListSelectDateActivity.class);

		Gson gson = ParserUtils.newGson();
		if (params != null) {
			intent.putExtra(EXTRA_PARAMS, gson.toJson(params));
		}
		context.startActivity(intent);
	}

	public OperListSelectDateParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operlistselectdate);

		if (finishIfEmpty(getActivityParams(), "Params is empty")) {
			return;
		}

		showFragment();
	}

	public final void showFragment() {

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// onCreate runs this on every creation. replace swaps out any fragment restored into the
		// container instead of stacking a second one.
		transaction.replace(R.id.fragment_Content, OperListSelectDateFragment.newInstance(getActivityParams()));
		transaction.commit();
	}
	
	/**
	 * The first call parses the intent and later calls return the cached object. A null result is
	 * not cached, so the intent is read again next time.
	 */
	public final OperListSelectDateParams getActivityParams() {
		if (params == null) {
			params = readParamsFromIntent();
		}
		return params;
	}

	public final OperListSelectDateParams readParamsFromIntent() {
		// A missing extra yields null, which onCreate treats as empty params.
		if (!getIntent().hasExtra(EXTRA_PARAMS)) {
			return null;
		}
		String paramsJson = getIntent().getStringExtra(EXTRA_PARAMS);
		return ParserUtils.newGson().fromJson(paramsJson, OperListSelectDateParams.class);
	}


}
