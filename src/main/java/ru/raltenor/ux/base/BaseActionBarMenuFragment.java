/*
 * Builds a fragment's action bar options in a private MenuBuilder (topMenu), which subclasses fill
 * through onCreateActionBarOptionsMenu. Items marked as action buttons are copied into the real
 * options menu. The rest go either into a container given through showCopyOptionsMenuInLayout, as
 * one inflated button each, or to a popup opened from the R.id.menu_more item. The popup is a
 * static CustomActionBarMenu shared by every instance: onResume binds it to this fragment, and
 * onPause and onDestroy close and unbind it. onCreate turns the options menu off, so a subclass
 * must enable it for initMenu to do any work. A container must be set before the menu is built for
 * its items to appear inline.
 */
package ru.raltenor.ux.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.view.MenuItemCompat;

import ru.raltenor.R;
import ru.raltenor.ui.CustomActionBarMenu;
import ru.raltenor.ui.CustomMenuInflater;

public abstract class BaseActionBarMenuFragment extends BaseFragmentOptionsMenu {

	public static final String TAG = BaseActionBarMenuFragment.class.getSimpleName();
	/**
	 * Static, so one popup is shared by all fragments of this type; the fragment that last bound
	 * it or built its menu owns it.
	 */
	public static CustomActionBarMenu actionBarMenu;
	/**
	 * Holds the subclass's own items; initMenu replaces it with a new MenuBuilder on every pass.
	 */
	public Menu topMenu = null;
	public ViewGroup customMenuContainer;
	public int customMenuLayoutId;
	/**
	 * Id of the button inside each inflated item; null means the inflated root itself is the
	 * button.
	 */
	public Integer customMenuButtonId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Off by default; a subclass that wants the menu must call setHasOptionsMenu(true) after
		// this call.
		setHasOptionsMenu(false);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Final so that subclasses add items through onCreateActionBarOptionsMenu; initMenu runs
		// before super so the copied action items are already in the menu.
		initMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		// nothing
	}

	@Override
	public void onDestroy() {
		// Only fragments that have an options menu use the shared popup, so other fragments leave
		// it alone.
		if (actionBarMenu != null && hasOptionsMenu()) {
			actionBarMenu.close();
			actionBarMenu.setFragment(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The more item opens the popup, but the call still passes to super, whose result is
		// returned.
		if (item.getItemId() == R.id.menu_more) {
			showMoreMenu();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (actionBarMenu != null && hasOptionsMenu()) {
			// Pausing uses hardClose while onDestroy uses close; both unbind this fragment from
			// the shared popup.
			actionBarMenu.hardClose();
			actionBarMenu.setFragment(null);
		}
		super.onPause();

	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Runs on every prepare pass, so inline buttons follow visibility changes of the items in
		// the popup's menu.
		refreshCustomMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (actionBarMenu != null && hasOptionsMenu()) {
			// Takes the shared popup back from whichever fragment used it before, then invalidates
			// the menu so initMenu runs again for this fragment.
			actionBarMenu.setFragment(this);
		}
		if (isAdded() && getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	public Menu getTopMenu() {
		return topMenu;
	}

	public static CustomActionBarMenu getSharedMenu() {
		return actionBarMenu;
	}

	public final void addMenuItemToLayout(MenuItem item) {
		// Submenus are flattened at any depth: only their leaf items become buttons.
		if (item.hasSubMenu()) {
			for (int i = 0; i < item.getSubMenu()
					.size(); i++) {
				addMenuItemToLayout(item.getSubMenu()
						.getItem(i));
			}

		} else {
			if (customMenuContainer == null) {
				return;
			}

			// Checkable items get no inline button.
			if (item.isCheckable()) {
				return;
			}

			// Views are tagged with the item id, so a later call for the same item reuses the view
			// and only updates its visibility instead of adding a duplicate.
			View itemView = customMenuContainer.findViewWithTag(item.getItemId());

			if (itemView == null) {
				itemView = LayoutInflater.from(getActivity())
						.inflate(customMenuLayoutId, null);
				customMenuContainer.addView(itemView);
				Button menuItemButton = findButton(itemView);

				menuItemButton.setText(item.getTitle());
				// A click goes through onOptionsItemSelected, as if the item had been chosen from
				// the menu.
				menuItemButton.setOnClickListener(new ItemClickListener(item));
				itemView.setTag(item.getItemId());
			}

			setItemVisibility(item, itemView);
		}
	}

	public final void copyMenuItem(Menu outMenu, MenuItem fromMenuItem, boolean isActionButton) {
		if (outMenu == null || fromMenuItem == null) {
			return;
		}
		// An item whose id is already in outMenu is skipped, which keeps repeated menu creation
		// from adding it twice.
		if (outMenu.findItem(fromMenuItem.getItemId()) != null) {
			return;
		}
		MenuItem itemToAdd = outMenu.add(fromMenuItem.getGroupId(), fromMenuItem.getItemId(), fromMenuItem.getOrder(),
				fromMenuItem.getTitle());
		itemToAdd.setVisible(fromMenuItem.isVisible());
		itemToAdd.setCheckable(fromMenuItem.isCheckable());
		itemToAdd.setChecked(fromMenuItem.isChecked());
		itemToAdd.setEnabled(fromMenuItem.isEnabled());
		itemToAdd.setIcon(fromMenuItem.getIcon());
		if (itemToAdd instanceof MenuItemImpl) {
			((MenuItemImpl) itemToAdd).setIsActionButton(isActionButton);
		}
		// Action buttons are forced visible and always shown in the bar, even though initMenu
		// hides their originals in topMenu.
		if (isActionButton) {
			itemToAdd.setVisible(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				itemToAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				MenuItemCompat.setShowAsAction(itemToAdd, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	public final boolean updateItemView(MenuItem item) {
		if (item.hasSubMenu()) {
			boolean result = false;

			for (int i = 0; i < item.getSubMenu()
					.size(); i++) {
				// The non-short-circuit | makes every child update even after one returns true;
				// the result is true when any child already had a view.
				result = result | updateItemView(item.getSubMenu()
						.getItem(i));
			}
			return result;
		}

		// The container is not null-checked here; refreshCustomMenu, the caller in this class,
		// checks it first.
		View itemView = customMenuContainer.findViewWithTag(item.getItemId());

		if (itemView == null) {
			return false;
		}

		Button menuItemButton = findButton(itemView);
		setItemVisibility(item, itemView);

		return true;
	}

	public final Button findButton(View itemView) {
		if (customMenuButtonId != null) {
			// Example: with customMenuButtonId set, the button is looked up inside the item view;
			// with null, the item view itself is cast to Button, so the item layout's root must
			// then be a Button.
			return (Button) itemView.findViewById(customMenuButtonId);
		} else {
			return (Button) itemView;
		}
	}

	public final void initMenu(Menu menu) {
		if (!hasOptionsMenu()) {
			return;
		}
		topMenu = new MenuBuilder(getActivity());
		CustomMenuInflater customMenuInflater = new CustomMenuInflater(getActivity());
		onCreateActionBarOptionsMenu(topMenu, customMenuInflater);
		// Called twice: once on topMenu, so subclasses can adjust their items before they are
		// split, and once on the real menu after the copies are added.
		onPostPrepareOptionsMenu(topMenu);
		int size = topMenu.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				MenuItem item = topMenu.getItem(i);
				// Example: given item A marked as an action button and a plain item B, A is hidden
				// in topMenu and copied to the bar, while B goes to the inline container, or stays
				// only in topMenu for the popup when no container is set.
				boolean showAsAction = ((MenuItemImpl) item).isActionButton();
				if (showAsAction) {
					item.setVisible(false);
					copyMenuItem(menu, item, true);
				} else {
					addMenuItemToLayout(item);
				}
			}
		}
		onPostPrepareOptionsMenu(menu);
		if (menu != null) {
			MenuItem menuItem = menu.findItem(R.id.menu_more);
			if (menuItem != null) {
				// The more item is hidden when items are shown inline. Otherwise it shows while
				// topMenu has visible items, or while a parent BaseActionBarMenuFragment has
				// visible items in its own topMenu. Example: if every item was an action button,
				// all of them were hidden above, so the more item stays hidden unless the parent
				// has visible items.
				if (topMenu == null || customMenuContainer != null) {
					menuItem.setVisible(false);
				} else if (topMenu.hasVisibleItems()) {
					menuItem.setVisible(true);
				} else {
					if (getParentFragment() != null) {
						boolean hasVisibleItemsInChild = getParentFragment() instanceof BaseActionBarMenuFragment
								&& ((BaseActionBarMenuFragment) getParentFragment()).getTopMenu() != null
								&& ((BaseActionBarMenuFragment) getParentFragment()).getTopMenu()
										.hasVisibleItems();
						if (hasVisibleItemsInChild) {
							menuItem.setVisible(true);
						} else {
							menuItem.setVisible(false);
						}
					} else {
						menuItem.setVisible(false);
					}

				}
			}
		}
		// The shared popup is created on first use and reused after that.
		if (actionBarMenu == null) {
			actionBarMenu = new CustomActionBarMenu();
		} else {
			actionBarMenu.setFragment(this);
			actionBarMenu.isShow();
		}
		setupViewBinders();
		actionBarMenu.setFragment(this);
		actionBarMenu.init(topMenu, R.layout.menu_main_layout);
		// A new listener is set on each pass; it reopens the popup if it was showing when the menu
		// was rebuilt.
		actionBarMenu.setOnCreateMenuCompleteListener(new MenuCompleteListener());
	}

	public final void refreshCustomMenu() {
		if (customMenuContainer != null && actionBarMenu != null) {
			// Walks the popup's menu rather than topMenu: items that already have a view are
			// updated, and the others are added.
			int size = actionBarMenu.getInitedMenu()
					.size();

			for (int i = 0; i < size; i++) {
				MenuItem item = actionBarMenu.getInitedMenu()
						.getItem(i);
				if (!updateItemView(item)) {
					addMenuItemToLayout(item);
				}
			}
		}
	}

	/**
	 * Метод помещает пункты меню в предоставленный лейаут
	 */
	public void showCopyOptionsMenuInLayout(ViewGroup container, int layoutId) {
		showCopyOptionsMenuInLayout(container, layoutId, null);
	}

	public abstract boolean isTablet();

	public final void setupViewBinders() {
		if (actionBarMenu == null) {
			return;
		}

		// Clearing first keeps binders from piling up across repeated initMenu calls.
		actionBarMenu.clearBindersList();

		// Each binder returns null for items it does not handle. Header takes non-checkable items
		// with a submenu, Plain takes non-checkable items without one, and Checkable takes
		// checkable items without one. A checkable item with a submenu matches none of them.
		actionBarMenu.addViewBinder(new HeaderViewBinder());
		actionBarMenu.addViewBinder(new PlainViewBinder());
		actionBarMenu.addViewBinder(new CheckableViewBinder());
	}

	public final void setItemVisibility(MenuItem item, View itemView) {
		if (item.isVisible()) {
			itemView.setVisibility(View.VISIBLE);
		} else {
			itemView.setVisibility(View.GONE);
		}
	}

	public final void showMoreMenu() {
		if (getActivity() == null) {
			return;
		}
		final View moreButton = getActivity().findViewById(R.id.menu_more);

		if (moreButton == null) {
			return;
		}

		// Posted to the button's queue so it runs after pending work there; isResumed is checked
		// at run time because the fragment may have paused since the call.
		moreButton.post(new Runnable() {

			@Override
			public void run() {
				if (isResumed()) {
					// Skips a popup that is already showing, so repeated taps do not open it
					// again.
					if (getSharedMenu() != null && !getSharedMenu().isShow()) {
						getSharedMenu().setFragment(BaseActionBarMenuFragment.this);
						getSharedMenu().show(moreButton);
					}
				}
			}
		});
	}
	
	/**
	 * Метод помещает пункты меню в предоставленный лейаут
	 * 
	 * @param container - контейнер, в который необходимо добавить кастомное меню
	 * @param itemLayoutResId - layout для одного пункта
	 * @param layoutButtonId - id кнопки, по клику на которую отрабатывает пункт
	 */
	public void showCopyOptionsMenuInLayout(ViewGroup container, int itemLayoutResId, Integer layoutButtonId) {
		// Only stores the target; buttons appear on the next initMenu or refreshCustomMenu pass.
		customMenuContainer = container;
		customMenuLayoutId = itemLayoutResId;
		customMenuButtonId = layoutButtonId;
	}

	public class CheckableViewBinder implements CustomActionBarMenu.MenuViewBinder {

		@Override
		public View getView(MenuItem item) {
			if (item.hasSubMenu() || !item.isCheckable() || getActivity() == null) {
				return null;
			}
			LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View wrapperView = inflater.inflate(R.layout.menu_item_checkable, null);
			CheckBox view = (CheckBox) wrapperView.findViewById(R.id.cb_MenuCheckBox);
			view.setText(item.getTitle());
			// The icon view is made visible only when the item has an icon; otherwise it keeps the
			// visibility set in the layout.
			if (item.getIcon() != null) {
				ImageView iconView = (ImageView) wrapperView.findViewById(R.id.iv_MenuIcon);
				iconView.setImageDrawable(item.getIcon());
				iconView.setVisibility(View.VISIBLE);
			}
			return wrapperView;
		}

	}

	public class PlainViewBinder implements CustomActionBarMenu.MenuViewBinder {

		@Override
		public View getView(MenuItem item) {
			if (item.hasSubMenu() || item.isCheckable() || getActivity() == null) {
				return null;
			}
			LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View wrapperView = inflater.inflate(R.layout.menu_item, null);
			TextView view = (TextView) wrapperView.findViewById(R.id.tv_MenuText);
			view.setText(item.getTitle());
			if (item.getIcon() != null) {
				ImageView iconView = (ImageView) wrapperView.findViewById(R.id.iv_MenuIcon);
				iconView.setImageDrawable(item.getIcon());
				iconView.setVisibility(View.VISIBLE);
			}
			return wrapperView;
		}

	}

	public class HeaderViewBinder implements CustomActionBarMenu.MenuViewBinder {

		@Override
		public View getView(MenuItem item) {
			if (!item.hasSubMenu() || item.isCheckable() || getActivity() == null) {
				return null;
			}
			LayoutInflater inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View wrapperView = inflater.inflate(R.layout.menu_item_header, null);
			TextView view = (TextView) wrapperView.findViewById(R.id.tv_MenuText);
			view.setText(item.getTitle());
			if (item.getIcon() != null) {
				ImageView iconView = (ImageView) wrapperView.findViewById(R.id.iv_MenuIcon);
				iconView.setImageDrawable(item.getIcon());
				iconView.setVisibility(View.VISIBLE);
			}
			return wrapperView;
		}

	}

	public class MenuCompleteListener implements CustomActionBarMenu.OnCreateMenuCompleteListener {

		@Override
		public void complete(Menu menu) {
			// Acts only if the popup was showing when the menu finished building: the status is
			// reset first because showMoreMenu skips a popup that is already showing, so it can
			// then open it again.
			if (!getSharedMenu().isShow()) {
				return;
			}
			getSharedMenu().setHideStatus();
			openMoreMenu(BaseActionBarMenuFragment.this);

		}

	}

	public class ItemClickListener implements View.OnClickListener {

		public final MenuItem item;

		public ItemClickListener(MenuItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item != null) {
				onOptionsItemSelected(item);
			}
		}

	}

	public static void openMoreMenu(BaseActionBarMenuFragment sharedMenuInstaller) {
		sharedMenuInstaller.showMoreMenu();
	}

}
