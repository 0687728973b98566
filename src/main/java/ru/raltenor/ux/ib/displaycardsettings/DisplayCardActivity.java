/*
 * Hosts the card display screen: start launches this activity from any Context, and onCreate sets
 * the layout and title and places a new DisplayCardFragment in the fragment_Content container,
 * which then does all loading and listing.
 */
package ru.raltenor.ux.ib.displaycardsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DisplayCardActivity extends SessionBaseFragmentActivity {

	public final static String 				TAG = DisplayCardActivity.class.getSimpleName();

	public static void start(Context context) {
		Intent starter = new Intent(context, DisplayCardActivity.class);
		context.startActivity(starter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardblocking);
		setTitle(R.string.display_card_info_title);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Replace runs on every onCreate, including recreation, so any fragment restored into the
		// container is swapped for a fresh one.
		transaction.replace(R.id.fragment_Content, DisplayCardFragment.newInstance());
		transaction.commit();

	}
}
