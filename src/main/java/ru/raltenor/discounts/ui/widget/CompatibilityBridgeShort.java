/*
 * Lets widgets reach their host screen's support action bar and two boolean display flags, and
 * request a location permission check that takes a callback to run.
 */
package ru.raltenor.discounts.ui.widget;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

public interface CompatibilityBridgeShort {

	ActionBar getSupportActionBar();

	boolean isVisibleOptionsMenu();

	boolean isThemeRaltenor();

	void checkLocationPermission(@NonNull Runnable onPermissionGranted);

}
