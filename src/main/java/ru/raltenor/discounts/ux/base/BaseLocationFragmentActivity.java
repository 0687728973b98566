package ru.raltenor.discounts.ux.base;

import android.os.Bundle;

/**
 * Screen that listens to the location service from its creation on
 * ({@link #isLocationServiceConnected()}).
 */
public abstract class BaseLocationFragmentActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startListenLocation();
	}
}
