/*
 * Base fragment that splits a subclass's options menu between the action bar, an optional row of
 * buttons in the layout, and a popup menu. On each menu build, buildOptionsMenu fills a private
 * MenuBuilder through onCreateActionBarOptionsMenu. It copies items marked as action buttons into
 * the real menu, turns the rest into buttons in menuContainer, and hands the private menu to a
 * CustomActionBarMenu that renders it with three view binders. The menu_more item opens that popup
 * through showPopupMenu. onResume binds the popup and invalidates the menu so the build runs
 * again; onPause and onDestroy close the popup and unbind it.
 */
package ru.raltenor.discounts.ux.base;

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

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.CustomActionBarMenu;
import ru.raltenor.ui.CustomMenuInflater;
import ru.raltenor.utils.Logger;

public abstract class BaseActionBarMenuFragment extends BaseFragmentOptionsMenu {

    public static final String TAG = BaseActionBarMenuFragment.class.getSimpleName();

    /**
     * Created on the first build and reused afterwards. The lifecycle methods bind this fragment
     * to it and unbind it.
     */
    public CustomActionBarMenu actionBarMenu;

    /**
     * Set only by showCopyOptionsMenuInLayout. While it is null, no items go into a layout and
     * refreshMenuItemViews does nothing.
     */
    public ViewGroup menuContainer;
    public int menuLayoutId;
    /**
     * Id of the Button inside each inflated item layout, or null when the layout's root view is
     * the Button itself.
     */
    public Integer menuButtonId;

    /**
     * Rebuilt from scratch by each buildOptionsMenu. A child fragment reads it through getTopMenu
     * to decide whether to show menu_more.
     */
    public Menu topMenu = null;

    public Menu getTopMenu() {
        return topMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Menu building stays off until a subclass calls setHasOptionsMenu(true). Until then
        // buildOptionsMenu returns at once and the lifecycle hooks leave actionBarMenu alone.
        setHasOptionsMenu(false);
    }

    /**
     * Hook where subclasses add their items. The menu passed in is the private topMenu, not the
     * action bar menu.
     */
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Final, so the split into action bar, layout and popup always happens before the
        // superclass sees the menu.
        buildOptionsMenu(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        if (actionBarMenu != null && hasOptionsMenu()) {
            actionBarMenu.close();
            actionBarMenu.setFragment(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opening the popup does not consume the event; the superclass still receives the item.
        if (item.getItemId() == R.id.menu_more) {
            showPopupMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (actionBarMenu != null && hasOptionsMenu()) {
            // Pause uses hardClose and destroy uses close. Both clear the popup's fragment
            // reference, which onResume sets again.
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
        // Runs on every prepare, so the layout buttons follow the visibility of the popup's items.
        refreshMenuItemViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (actionBarMenu != null && hasOptionsMenu()) {
            actionBarMenu.setFragment(this);
        }

        // Invalidating makes onCreateOptionsMenu, and so buildOptionsMenu, run again for the
        // resumed fragment.
        if (isAdded() && getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Обновляет видимость указанного пункта меню на экране, если он уже добавлен
     *
     * @param menuItem - элемент меню для обновления
     * @return true, если элемент существовал и его видимость была обновлена
     */
    public final boolean updateMenuItemView(MenuItem menuItem) {
        // A submenu item has no view of its own. The result is true if any child view was found,
        // e.g. children A (added) and B (never added) give true.
        if (menuItem.hasSubMenu()) {
            // Обновляем все подменю и возвращаем результат
            boolean result = false;
            for (int i = 0; i < menuItem.getSubMenu().size(); i++) {
                result |= updateMenuItemView(menuItem.getSubMenu().getItem(i));
            }
            return result;
        }

        // Views are matched by the Integer tag that addMenuItemToLayout sets to the item id.
        // menuContainer must not be null here; refreshMenuItemViews checks that.
        View menuItemView = menuContainer.findViewWithTag(menuItem.getItemId());
        if (menuItemView == null) {
            return false;
        }

        Button button = findItemButton(menuItemView);

        setItemVisibility(menuItem, menuItemView);

        return true;
    }

    public final Button findItemButton(View menuItemView) {
        Button button;
        // When menuButtonId is null, the root view must itself be a Button, or the cast throws
        // ClassCastException.
        if (menuButtonId != null) {
            button = (Button) menuItemView.findViewById(menuButtonId);
        } else {
            button = (Button) menuItemView;
        }
        return button;
    }

    public void showCopyOptionsMenuInLayout(ViewGroup menuContainer, int menuLayoutId) {
        showCopyOptionsMenuInLayout(menuContainer, menuLayoutId, null);
    }

    /**
     * Показывает меню так же как и в BaseFragmentOptionsMenu, кроме того что меню
     * отображается не в соответсвующем разделе, а в указанном view
     *
     * @param menuContainer   контейнер кнопок
     * @param menuLayoutId    идентификатор xml-описания макета кнопки
     * @param menuButtonId    идентификатор кнопки в макете кнопки (null если корневое view макета является кнопкой)
     */
    public void showCopyOptionsMenuInLayout(ViewGroup menuContainer, int menuLayoutId, Integer menuButtonId) {
        // Only stores the target; buttons appear on the next buildOptionsMenu or
        // refreshMenuItemViews.
        this.menuContainer = menuContainer;
        this.menuLayoutId = menuLayoutId;
        this.menuButtonId = menuButtonId;
    }

    public class MenuItemClickListener implements View.OnClickListener {
        public final MenuItem menuItem;

        public MenuItemClickListener(MenuItem menuItem) {
            this.menuItem = menuItem;
        }

        @Override
        public void onClick(View view) {
            if (menuItem != null) {
                // Sends a layout button click to the same handler a real menu item uses.
                BaseActionBarMenuFragment.this.onOptionsItemSelected(menuItem);
            }
        }
    }

    public final void addMenuItemToLayout(final MenuItem menuItem) {
        if (menuItem.hasSubMenu()) {
            // Добавляем каждый подэлемент
            for (int i = 0; i < menuItem.getSubMenu().size(); i++) {
                addMenuItemToLayout(menuItem.getSubMenu().getItem(i));
            }
            return;
        }

        // Checkable items are shown only in the popup.
        if (menuContainer == null || menuItem.isCheckable()) {
            // Чекбоксы не удобно отображать в кнопках
            return;
        }

        // An existing view for this id is reused and only its visibility changes; its title and
        // listener are not refreshed.
        View menuItemView = menuContainer.findViewWithTag(menuItem.getItemId());
        if (menuItemView == null) {
            // Inflated with a null root, so the root's layout_ attributes are not applied and
            // addView uses the container's default parameters.
            menuItemView = LayoutInflater.from(getActivity()).inflate(menuLayoutId, null);
            menuContainer.addView(menuItemView);

            Button button = findItemButton(menuItemView);

            button.setText(menuItem.getTitle());
            button.setOnClickListener(new MenuItemClickListener(menuItem));

            // The tag lets later calls find this view instead of inflating a duplicate.
            menuItemView.setTag(menuItem.getItemId());
        }

        setItemVisibility(menuItem, menuItemView);
    }

    public final void setItemVisibility(MenuItem menuItem, View elementView) {
        if (menuItem.isVisible()) {
            elementView.setVisibility(View.VISIBLE);
        } else {
            elementView.setVisibility(View.GONE);
        }
    }

    public final void buildOptionsMenu(Menu menu) {
        if (!hasOptionsMenu()) {
            return;
        }

        // A new MenuBuilder each time, so items from an earlier build do not pile up.
        topMenu = new MenuBuilder(getActivity());
        CustomMenuInflater customMenuInflater = new CustomMenuInflater(getActivity());
        onCreateActionBarOptionsMenu(topMenu, customMenuInflater);

        onPostPrepareOptionsMenu(topMenu);

        int menuSize = topMenu.size();
        if (menuSize > 0)
        {
            for (int i = 0; i < menuSize; i++)
            {
                MenuItem menuItem = topMenu.getItem(i);

                // The cast requires topMenu items to be MenuItemImpl. Action-button items are
                // hidden in topMenu before they are copied, so they leave the popup and do not
                // count as visible items in the menu_more check below.
                if (((MenuItemImpl)menuItem).isActionButton())
                { // Если меню имеет IfRoom, то пробуем добавить его в ActionBar
                    //добавляем не сам item меню, а его копию
                    menuItem.setVisible(false);
                    copyMenuItem(menu, menuItem, true);
                } else { //добавим на экран
                    addMenuItemToLayout(menuItem);
                }
            }
        }

        // Second call of the hook, now on the action bar menu after the copies were added.
        onPostPrepareOptionsMenu(menu);

        // menu_more is shown when this fragment's topMenu has visible items or, failing that, the
        // parent fragment's topMenu does. A child whose items are all action buttons still shows
        // it if the parent's popup has a visible item.
        MenuItem popupMenu = menu != null ? menu.findItem(R.id.menu_more) : null;
        if (popupMenu != null)
        {
            if (topMenu != null) {
                if (topMenu.hasVisibleItems()) {
                    //Если в topmenu, есть видимые итемы, то отображаем popupMore
                    popupMenu.setVisible(true);
                } else {
                    //Если в topMenu нет видимых итемов, то необходимо еще проверить родительский фрагмент
                    if (getParentFragment() != null &&
                            getParentFragment() instanceof BaseActionBarMenuFragment
                            && ((BaseActionBarMenuFragment)getParentFragment()).getTopMenu() != null
                            && ((BaseActionBarMenuFragment)getParentFragment()).getTopMenu().hasVisibleItems()) {
                        popupMenu.setVisible(true);
                    } else {
                        //в остальных случае - скрываем
                        popupMenu.setVisible(false);
                    }
                }
            } else {
                //Если topmenu == null
                popupMenu.setVisible(false);
            }
        }

        // A reused popup is rebound here, and the new binders and the new topMenu are installed
        // below.
        if (actionBarMenu == null)
            actionBarMenu = new CustomActionBarMenu();
        else {
            actionBarMenu.setFragment(this);
            actionBarMenu.isShow();
        }

        setupViewBinders();
        actionBarMenu.setFragment(this);
        actionBarMenu.init(topMenu, R.layout.menu_main_layout_ib);

        // The listener reopens the popup if it was showing when the menu was rebuilt.
        actionBarMenu.setOnCreateMenuCompleteListener(new MenuCompleteListener());
    }

    /**
     * Walks the popup's inited menu: items whose view already exists get their visibility updated,
     * and the rest are added to the layout.
     */
    public final void refreshMenuItemViews() {
        if (menuContainer == null || actionBarMenu == null)
            return;

        final CustomActionBarMenu actionBarMenuPopup = actionBarMenu;

        Menu initedMenu = actionBarMenuPopup.getInitedMenu();
        for (int i = 0; i < initedMenu.size(); i++) {
            MenuItem menuItem = initedMenu.getItem(i);

            if (!updateMenuItemView(menuItem)) {
                addMenuItemToLayout(menuItem);
            }
        }
    }

    public final void copyMenuItem(final Menu containerMenu, MenuItem sourceItem, boolean isActionButton) {
        if (containerMenu == null || sourceItem == null)
            return;

        // Если элемент уже добавлен, то ничего не трогаем в нем
        if (containerMenu.findItem(sourceItem.getItemId()) != null)
            return;

        // Copies group, id, order and title. Visibility, checkable, checked, enabled and icon are
        // copied next.
        MenuItem targetItem =
                containerMenu.add(
                        sourceItem.getGroupId(),
                        sourceItem.getItemId(),
                        sourceItem.getOrder(),
                        sourceItem.getTitle());

        targetItem.setVisible(sourceItem.isVisible());
        targetItem.setCheckable(sourceItem.isCheckable());
        targetItem.setChecked(sourceItem.isChecked());
        targetItem.setEnabled(sourceItem.isEnabled());
        targetItem.setIcon(sourceItem.getIcon());
        if (targetItem instanceof MenuItemImpl)
        {
            ((MenuItemImpl)targetItem).setIsActionButton(isActionButton);
        }

        if (isActionButton) {
            // Overrides the copied visibility. buildOptionsMenu hides the source just before
            // copying, so without this the action bar copy would stay hidden.
            targetItem.setVisible(true);
            //Делаем кнопку всегда видимой в ActionBar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // API 11 and later call MenuItem.setShowAsAction directly; older versions go
                // through MenuItemCompat.
                targetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                MenuItemCompat.setShowAsAction(targetItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    public final void setupViewBinders() {
        if (actionBarMenu == null)
            return;

        // Cleared first so repeated builds do not stack duplicate binders. Each binder returns
        // null for items outside its case: header for submenus, plain or checkable for leaf items
        // by isCheckable. A checkable item with a submenu matches none of them.
        actionBarMenu.clearBindersList();

        actionBarMenu.addViewBinder(new HeaderItemViewBinder());
        actionBarMenu.addViewBinder(new PlainItemViewBinder());
        actionBarMenu.addViewBinder(new CheckableItemViewBinder());
    }

    //Доступ к popup меню для разделов
    public static CustomActionBarMenu getActionBarMenu(BaseActionBarMenuFragment fragment)
    {
        return fragment.actionBarMenu;
    }

    //Позволяет разделам вызывать показ popup меню
    public static void triggerPopupMenu(BaseActionBarMenuFragment fragment)
    {
        fragment.showPopupMenu();
    }

    public class HeaderItemViewBinder implements CustomActionBarMenu.MenuViewBinder {
        @Override
        public View getView(MenuItem menuItem) {

            if (menuItem.hasSubMenu() && !menuItem.isCheckable() && getActivity() != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.menu_item_header, null);
                TextView header = (TextView) view.findViewById(R.id.tv_MenuText);
                header.setText(menuItem.getTitle());

                if (menuItem.getIcon() != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_MenuIcon);
                    imageView.setImageDrawable(menuItem.getIcon());
                    imageView.setVisibility(View.VISIBLE);
                }

                return view;
            }
            return null;
        }
    }

    public class PlainItemViewBinder implements CustomActionBarMenu.MenuViewBinder {
        @Override
        public View getView(MenuItem menuItem) {

            if (!menuItem.hasSubMenu() && !menuItem.isCheckable() && getActivity() != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.menu_item, null);
                TextView header = (TextView) view.findViewById(R.id.tv_MenuText);
                header.setText(menuItem.getTitle());

                if (menuItem.getIcon() != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_MenuIcon);
                    imageView.setImageDrawable(menuItem.getIcon());
                    imageView.setVisibility(View.VISIBLE);
                }

                return view;
            } else {
                return null;
            }
        }
    }

    public class CheckableItemViewBinder implements CustomActionBarMenu.MenuViewBinder {
        @Override
        public View getView(MenuItem menuItem) {

            if (!menuItem.hasSubMenu() && menuItem.isCheckable() && getActivity() != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.menu_item_checkable, null);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_MenuCheckBox);
                checkBox.setText(menuItem.getTitle());

                if (menuItem.getIcon() != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_MenuIcon);
                    imageView.setImageDrawable(menuItem.getIcon());
                    imageView.setVisibility(View.VISIBLE);
                }

                return view;
            }
            return null;
        }
    }

    public class MenuCompleteListener implements CustomActionBarMenu.OnCreateMenuCompleteListener {
        @Override
        public void complete(Menu menu) {
            // A popup that was showing during the rebuild is marked hidden first, because
            // showPopupMenu only shows a popup that is not marked as shown.
            if (!actionBarMenu.isShow())
                return;

            actionBarMenu.setHideStatus();

            triggerPopupMenu(BaseActionBarMenuFragment.this);
        }
    }

    public abstract boolean isTablet();

    public final void showPopupMenu()
    {
        if (getActivity() == null) // проверяем на null
            return;

        // The popup is anchored to the activity's menu_more view; without that view nothing is
        // shown.
        final View anchor = getActivity().findViewById(R.id.menu_more);
        if (anchor == null)
            return;

        // Posted to run after the current UI work. By then the fragment may be paused or the popup
        // already open, hence the checks inside.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed() && getActionBarMenu(BaseActionBarMenuFragment.this) != null
                        && !getActionBarMenu(BaseActionBarMenuFragment.this).isShow()) {
                    getActionBarMenu(BaseActionBarMenuFragment.this).setFragment(BaseActionBarMenuFragment.this);
                    getActionBarMenu(BaseActionBarMenuFragment.this).show(anchor);

                    // Отправляем информацию о том, что показали popup-меню только со смартфона
                    if (!isTablet()) {
                        // Only phones log this event, named after the host activity class.
                        Logger.logEvent("Open pop-up menu: "  + getActivity().getClass().getSimpleName(), true);
                    }
                }
            }
        });
    }
}
