/*
 * Hosts a PushPacketsFragment for general, per-card or per-account push packets, chosen by which
 * extra the start overloads put in the launch intent. onCreate reads that extra into
 * PushPacketsParams, picks the matching title and places the fragment in the content container. A
 * successful result from the confirmation screen is passed back to the caller and closes this
 * activity.
 */
package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

public class PushPacketsActivity extends SessionBaseFragmentActivity {
	public static int REQUEST_CODE_PUSH_PACKETS;

	@Override
	public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK for the confirmation request closes this screen; other results and
		// request codes leave it open after the base class has handled them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ConfirmationActivity.RESULT_ACTIVITY_REQUEST_CODE:
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		PushPacketsParams params = new PushPacketsParams();
		int titleId = R.string.obshaya_informaciya;
		// Cards are checked first, so an intent carrying both extras is treated as a card request;
		// with neither, params stay empty under the general title.
		if (getIntent().hasExtra("EXTRA_CARDS")) {
			titleId = R.string.po_kartam;
			// start() puts a single item under this key; a single item is wrapped in a list,
			// while a list passed here is used as is.
			params.cards = asList(getIntent().getSerializableExtra("EXTRA_CARDS"));
		} else if (getIntent().hasExtra("EXTRA_ACCOUNTS")) {
			titleId = R.string.po_schetam;
			params.accounts = asList(getIntent().getSerializableExtra("EXTRA_ACCOUNTS"));
		}
		setTitle(titleId);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_Content, PushPacketsFragment.newInstance(params));
		ft.commit();
	}

	/**
	 * A null value is returned unchanged, so a null extra leaves the params field null rather than
	 * an empty list.
	 */
	private static ArrayList asList(Serializable value) {
		if (value == null || value instanceof ArrayList) {
			return (ArrayList) value;
		}
		ArrayList list = new ArrayList();
		list.add(value);
		return list;
	}

	/**
	 * With no extra, the screen opens under the general information title.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, PushPacketsActivity.class);
		context.startActivity(intent);
	}

	public static void start(Context context, AccsAccItem account) {
		Intent intent = new Intent(context, PushPacketsActivity.class);
		intent.putExtra("EXTRA_ACCOUNTS", account);
		context.startActivity(intent);
	}

	public static void start(Context context, AccsCardItem card) {
		Intent intent = new Intent(context, PushPacketsActivity.class);
		intent.putExtra("EXTRA_CARDS", card);
		context.startActivity(intent);
	}
}
