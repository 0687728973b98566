package ru.raltenor.ux.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import java.util.LinkedList;

public abstract class BaseFragmentOptionsMenu extends BaseFragmentDataChecker {
	
	public LinkedList<Boolean> itemVisibilities = new LinkedList<Boolean>();

	/**
	 * Переопределить в наследниках для добавления в них своего меню специфичного для каждого отдельного фрагмента
	 *
	 * @param menu меню для дополнения
	 */
	public void onPostPrepareOptionsMenu(Menu menu) {
	}

	/**
	 * Subclass items are added before the visibility pass, so they are hidden and restored
	 * together with the inherited ones.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		onPostPrepareOptionsMenu(menu);
		
		onPrepareOptionsMenuActionBar(
				menu
				, (BaseFragmentActivity) getActivity()
				, itemVisibilities
				);
	}

	@Override
	@Nullable
	public View onCreateView(
			@NonNull final LayoutInflater inflater
			, @Nullable final ViewGroup container
			, @Nullable final Bundle savedInstanceState
			) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Forces the menu to be rebuilt once the view exists, so the hide and restore logic runs
		// for this fragment.
		getActivity().supportInvalidateOptionsMenu();
		
		return view;
	}

	/**
	 * Works only for the two Raltenor themes. Hiding saves each item's visibility by position, and
	 * showing restores them by the same position. If the menu gains items between the two passes,
	 * the extra ones keep their current state. If it loses items, the missing positions are skipped.
	 */
	public static void onPrepareOptionsMenuActionBar(Menu menu, BaseFragmentActivity activity
			, final LinkedList<Boolean> itemVisibilities){
		
		if (!isRaltenorTheme(activity)) {
			return;
		}
		
		final ActionBar actionBar  = activity.getSupportActionBar();
		
		if (activity.isVisibleOptionsMenu()) {
			// восстанавливаем
			for (int i = 0; i < itemVisibilities.size() && i < menu.size(); i++) {
				final MenuItem item = menu.getItem(i);
				item.setVisible(itemVisibilities.get(i));
			}
			itemVisibilities.clear();
			
			// Показываем
			setCustomViewDisplay(actionBar, true);
			
		} else {
			// The previous snapshot is cleared so that repeated hides do not append duplicate
			// entries.
			itemVisibilities.clear();
			
			// запоминаем и все скрываем
			for (int i = 0; i < menu.size(); i++) {
				itemVisibilities.add(menu.getItem(i).isVisible());
				menu.getItem(i).setVisible(false);
			}
			
			setCustomViewDisplay(actionBar, false);
		}
	}

	/**
	 * Does nothing when the action bar has no custom view.
	 */
	public static void setCustomViewDisplay(final ActionBar actionBar, final boolean isDisplay){
		if (!hasCustomView(actionBar)) {
			return;
		}
		
		actionBar.setDisplayShowCustomEnabled(isDisplay);
		actionBar.setDisplayUseLogoEnabled(isDisplay);
	}

	public static boolean hasCustomView(final ActionBar actionBar){
		return actionBar != null && actionBar.getCustomView() != null;
	}

	public static boolean isRaltenorTheme(final BaseFragmentActivity activity) {
		if (activity == null) {
			return false;
		}
		
		return activity.isThemeRaltenor() || activity.isThemeRaltenorNoActionBar();
	}
}
