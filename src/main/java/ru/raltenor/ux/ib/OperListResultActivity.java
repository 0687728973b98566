/*
 * Hosts the result fragment for a chosen operation list. The params travel as JSON in an Intent
 * extra: start serializes them with Gson, and parseParams reads them back. getActivityParams
 * parses once and caches the result in the params field. onCreate finishes early when no params
 * are found; otherwise it places OperListResultFragment into the content container.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Список выбранных операций
 */
public class OperListResultActivity extends SessionBaseFragmentActivity {

	public static final String TAG = OperListResultActivity.class
			.getSimpleName();

	public static final String EXTRA_PARAMS = "extra_params";

	public OperListResultParams params;

	/**
	 * Запуск Activity
	 */
	public static void start(Context context, OperListResultParams resultParams) {
		Intent intent = new Intent(context, OperListResultActivity.class);
		Gson gson = ParserUtils.newGson();
		// With null params no extra is written, so parsing yields null and onCreate finishes the
		// activity.
		if (resultParams != null) {
			intent.putExtra(EXTRA_PARAMS, gson.toJson(resultParams));
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operlistresult);

		// The layout is set before this check, and the method returns early so no fragment is
		// shown without params.
		if (finishIfEmpty(getActivityParams(), "Inbox parameters is empty")) {
			return;
		}

		showResultFragment();
	}

	/**
	 * Показать {@link OperListResultFragment}
	 */
	public final void showResultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace drops any fragment already in the container.
		transaction.replace(R.id.fragment_Content,
				OperListResultFragment.newInstance(getActivityParams()));
		transaction.commit();
	}

	/**
	 * Вернет параметры
	 */
	public final OperListResultParams getActivityParams() {
		// Lazy: the Intent is parsed on the first call only, and later calls return the cached
		// object.
		if (params == null) {
			params = parseParams(getIntent());
		}
		return params;
	}

	/**
	 * Вернет параметры из интента
	 */
	public final OperListResultParams parseParams(Intent intent) {
		OperListResultParams resultParams;

		String paramsStr = intent.getStringExtra(EXTRA_PARAMS);

		Gson gson = ParserUtils.newGson();
		// Gson returns null for a missing (null) JSON string, which is the empty case onCreate
		// checks for.
		resultParams = gson.fromJson(paramsStr, OperListResultParams.class);

		return resultParams;
	}

}
