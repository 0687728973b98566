/*
 * Hides and restores the action bar menu of a Raltenor-themed host each time the menu is prepared.
 * While the host reports the options menu hidden, the visibility of every item is saved by
 * position in menuItemVisibility and the item is hidden. Once the host reports the menu visible,
 * the saved flags are put back and the list is emptied. The action bar custom view and logo are
 * switched along with the items.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import java.util.LinkedList;

import ru.raltenor.discounts.ui.widget.CompatibilityBridgeShort;

public abstract class BaseFragmentOptionsMenu extends BaseFragmentDataChecker {

	public LinkedList<Boolean> menuItemVisibility = new LinkedList<Boolean>();

	public static boolean hasCustomView(ActionBar actionBar) {
		return actionBar != null && actionBar.getCustomView() != null;
	}

	public static boolean isRaltenorThemeOf(CompatibilityBridgeShort activity) {
		if (activity == null)
			return false;
		boolean isRaltenorTheme = activity.isThemeRaltenor();
		return isRaltenorTheme;
	}

	public static void setCustomActionBarVisible(ActionBar actionBar,
			boolean visible) {
		if (!hasCustomView(actionBar))
			return;
		actionBar.setDisplayShowCustomEnabled(visible);
		actionBar.setDisplayUseLogoEnabled(visible);
	}

	public static void onPrepareOptionsMenuActionBar(Menu menu,
			CompatibilityBridgeShort bridge, LinkedList<Boolean> menuItemVisibility) {
		if (!isRaltenorThemeOf(bridge))
			return;
		ActionBar actionBar = bridge.getSupportActionBar();
		if (bridge.isVisibleOptionsMenu()) {
			// Restores only as many items as were saved and still exist in the menu, then
			// discards the snapshot.
			for (int i = 0; i < menuItemVisibility.size() && i < menu.size(); i++) {
				boolean visible = menuItemVisibility.get(i);
				menu.getItem(i).setVisible(visible);
			}
			menuItemVisibility.clear();

			setCustomActionBarVisible(actionBar, true);
		} else {
			// The list is cleared before saving so that it holds exactly one flag per current
			// item, in menu order.
			menuItemVisibility.clear();
			for (int i = 0; i < menu.size(); i++) {
				menuItemVisibility.add(menu.getItem(i).isVisible());
				menu.getItem(i).setVisible(false);
			}
			setCustomActionBarVisible(actionBar, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Asks the host to prepare its menu again, so the menu is rebuilt with this fragment's
		// view in place.
		getActivity().supportInvalidateOptionsMenu();

		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This runs before the action bar step. Items a subclass changes here are saved when the
		// menu is hidden, and are overwritten by the saved flags when it is shown again.
		onPostPrepareOptionsMenu(menu);
		// The host must implement CompatibilityBridgeShort, or this cast throws
		// ClassCastException.
		onPrepareOptionsMenuActionBar(menu, (CompatibilityBridgeShort) getActivity(),
				menuItemVisibility);
	}

	public void onPostPrepareOptionsMenu(Menu menu) {

	}
}
