/*
 * Builds a custom popup menu for one fragment and keeps it in step with the fragment's lifecycle.
 * When the options menu is created, it fills a fresh off-screen MenuBuilder (topMenu) through the
 * fragment's CustomPopupMenuActions callbacks. Items flagged as action buttons are copied into the
 * real toolbar menu and hidden in topMenu, and topMenu is then handed to CustomActionBarMenu,
 * which shows it anchored at the menu_more view. The more item is shown only when topMenu or a
 * parent LegalBaseMVPMenuFragment's top menu has visible items. Pause, resume, destroy and
 * configuration events are forwarded from the host fragment.
 */
package ru.raltenor.maps.base.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.CustomActionBarMenu;
import ru.raltenor.ui.CustomMenuInflater;
import ru.raltenor.utils.Logger;

public class CustomPopupMenuController {

    public static final String TAG = CustomPopupMenuController.class.getSimpleName();

    /**
     * Created lazily by getActionBarMenu; lifecycle methods test this field directly, so they do
     * nothing until a popup has been built.
     */
    public CustomActionBarMenu actionBarMenu;
    public BaseFragment fragment;
    public CustomPopupMenuActions actions;

    /**
     * Stays null until onCreateOptionsMenu runs with the options menu enabled and an activity
     * attached; each such run replaces it with a new, empty MenuBuilder.
     */
    public Menu topMenu = null;

    /**
     * The fragment must implement CustomPopupMenuActions, or the cast below throws
     * ClassCastException; both base fragments here implement it.
     */
    public CustomPopupMenuController(BaseFragment fragment) {
        this.fragment = fragment;
        this.actions = ((CustomPopupMenuActions) fragment);
    }

    /* helpers -------------------------------------------------------------------------------- */
    public final void moveActionButtons(Menu dst) {
        // topMenu must already be set; onCreateOptionsMenu calls this only after assigning it.
        if (topMenu.size() <= 0) {
            return;
        }

        for (int i = 0; i < topMenu.size(); i++) {
            MenuItem  src = topMenu.getItem(i);

            // The cast holds because topMenu is a MenuBuilder; each moved item keeps its id in
            // both menus but is hidden in topMenu, so the popup does not list it twice.
            if (((MenuItemImpl) src).isActionButton()) {
                copyMenuItem(dst, src, true);
                src.setVisible(false);
            }
        }
    }

    public final void copyMenuItem(Menu to, MenuItem from, boolean showAsAction) {
        if (to == null || from == null) {
            return;
        }

        // The copy keeps group, id, order and title, so dst sorts it and finds it by id like the
        // source.
        MenuItem item = to.add(
                from.getGroupId(),
                from.getItemId(),
                from.getOrder(),
                from.getTitle());

        item.setVisible(from.isVisible());
        item.setCheckable(from.isCheckable());
        item.setChecked(from.isChecked());
        item.setEnabled(from.isEnabled());
        item.setIcon(from.getIcon());

        MenuItemCompat.setActionView(item, MenuItemCompat.getActionView(from));

        // Only framework MenuItemImpl items carry this flag; other Menu implementations get just
        // the showAsAction setting below.
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).setIsActionButton(showAsAction);
        }

        // With showAsAction false the show-as-action mode is left at the default that Menu.add
        // gives.
        if (showAsAction) {
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    public final CustomActionBarMenu getActionBarMenu() {
        if (actionBarMenu == null) {
            actionBarMenu = new CustomActionBarMenu();
        }
        return actionBarMenu;
    }

    public Menu getTopMenu() {
        return topMenu;
    }

    public final boolean isActionBarMenuActive() {
        // Active only when a popup exists and the fragment currently has its options menu enabled.
        return actionBarMenu != null && fragment.hasOptionsMenu();
    }

    public final boolean hasVisibleParentMenuItems() {
        // Only a LegalBaseMVPMenuFragment parent counts; any other parent, or none, yields false.
        if ( !(fragment.getParentFragment() instanceof LegalBaseMVPMenuFragment)) {
            return false;
        }

        final Menu parentMenu = ((LegalBaseMVPMenuFragment) fragment.getParentFragment()).getTopMenu();
        return (parentMenu != null) && parentMenu.hasVisibleItems();
    }

    public final void buildTopMenu() {
        CustomMenuInflater mi = new CustomMenuInflater(fragment.getActivity());

        // Items are filled in first, then the post-prepare hook can adjust them.
        actions.onCreateActionBarOptionsMenu(topMenu, mi);
        actions.onPostPrepareOptionsMenu(topMenu);
    }

    /**
     * Example: two items that were both moved to the toolbar leave topMenu with no visible items,
     * so the result falls back to the parent's menu.
     */
    public final boolean hasVisibleTopMenuItems() {
        if (topMenu == null) {
            return false;
        }

        if (topMenu.hasVisibleItems()) {
            return true;
        }

        return hasVisibleParentMenuItems();
    }

    public final void setupMoreItem(Menu dst) {
        if (dst == null) {
            return;
        }

        final MenuItem item = dst.findItem(R.id.menu_more);

        if (item == null) {
            return;
        }

        // A new listener replaces the previous one each time the more item is set up.
        if (hasVisibleTopMenuItems()) {
            item.setVisible(true);
            MoreButtonStatusListener moreDrawableState = new MoreButtonStatusListener(item);
            getActionBarMenu().setOnShowStatusChangedListener(moreDrawableState);
        } else {
            item.setVisible(false);
        }
    }

    public final void resetViewBinders() {
        // Returns early so that no popup is created here just to hold binders.
        if (actionBarMenu == null) {
            return;
        }
        // Plain and checkable binders accept disjoint items (non-checkable vs checkable, neither
        // with a submenu), so each item is taken by at most one of them.
        getActionBarMenu().clearBindersList();
        getActionBarMenu().addViewBinder(new PlainItemBinder());
        getActionBarMenu().addViewBinder(new CheckableItemBinder());
    }

    public final void applyMenuIcon(MenuItem item, View view) {
        // Without an icon the icon view keeps its layout default.
        if (item.getIcon() == null) {
            return;
        }

        ImageView iconView = view.findViewById(R.id.iv_MenuIcon);
        iconView.setImageDrawable(item.getIcon());
        iconView.setVisibility(View.VISIBLE);
    }

    public final void showPopupMenu() {
        if (fragment.getActivity() == null) {
            return;
        }
        // The anchor is looked up in the activity's view hierarchy, where the toolbar's menu_more
        // item view lives.
        final View popupPivot = fragment.getActivity().findViewById(R.id.menu_more);
        if (popupPivot != null) {
            // Posted so it runs on a later pass of the message queue; the fragment may have left
            // the resumed state by then, hence the check inside.
            popupPivot.post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.isResumed()) {
                        // The isShow check keeps an open popup from being shown a second time.
                        if (getActionBarMenu() != null && !getActionBarMenu().isShow()) {
                            getActionBarMenu().show(popupPivot);
                        }
                    }
                }
            });
        }
    }

    /* events forwarding ---------------------------------------------------------------------- */
    public void onConfigurationChanged(Configuration configuration) {
        if (actionBarMenu == null) {
            return;
        }
        getActionBarMenu().onConfigurationChanged(configuration);
    }

    public void onCreate(final Bundle savedInstanceState) {
        // The options menu starts disabled; onCreateOptionsMenu builds nothing until the fragment
        // calls setHasOptionsMenu(true).
        fragment.setHasOptionsMenu(false);
    }

    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Logger.d(TAG, "onCreateOptionsMenu " + actionBarMenu);
        if ( !fragment.hasOptionsMenu() || fragment.getActivity() == null) {
            return;
        }

        // Each call starts from an empty menu, so items from an earlier build never pile up.
        topMenu = new MenuBuilder(fragment.getActivity());
        buildTopMenu();

        // Must follow buildTopMenu so the action buttons exist, and precede setupMoreItem so the
        // visibility check sees them already hidden in topMenu.
        moveActionButtons(menu);

        getActionBarMenu().setFragment(fragment);
        setupMoreItem(menu);
        // Binders are registered before init receives topMenu.
        resetViewBinders();

        getActionBarMenu().init(topMenu, R.layout.raltenor_maps_menu_main_layout);
        getActionBarMenu().setOnCreateMenuCompleteListener(new MenuCreateCompleteListener());
    }

    public void onDestroy() {
        if ( !isActionBarMenuActive()) {
            return;
        }
        // Destroy uses close, while pause uses hardClose; both then drop the fragment reference.
        getActionBarMenu().close();
        getActionBarMenu().setFragment(null);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            showPopupMenu();
            return true;
        }

        return false;
    }

    public void onPause() {
        if ( !isActionBarMenuActive()) {
            return;
        }

        getActionBarMenu().hardClose();
        getActionBarMenu().setFragment(null);
    }

    public void onResume() {
        if ( !isActionBarMenuActive()) {
            return;
        }

        getActionBarMenu().setFragment(fragment);
    }

    /* inner listeners ------------------------------------------------------------------------ */
    public interface CustomPopupMenuActions {
        void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater);
        void onPostPrepareOptionsMenu(Menu menu);
    }

    /**
     * If the menu is rebuilt while the popup is open, it is marked hidden first so that
     * showPopupMenu's isShow check lets it open again.
     */
    public class MenuCreateCompleteListener implements CustomActionBarMenu.OnCreateMenuCompleteListener {
        @Override
        public void complete(Menu menu) {
            if (getActionBarMenu().isShow()) {
                getActionBarMenu().setHideStatus();
                showPopupMenu();
            }
        }
    }

    // view binders -----
    public class CheckableItemBinder implements CustomActionBarMenu.MenuViewBinder {
        /**
         * Items with submenus are accepted by neither binder.
         */
        public final boolean acceptsCheckableItem(MenuItem item) {
            return !item.hasSubMenu()
                    && item.isCheckable()
                    && fragment.getActivity() != null;
        }

        @Override
        public View getView(final MenuItem item, LayoutInflater inflater) {
            if ( !acceptsCheckableItem(item)) {
                return null;
            }

            // Inflated without a parent; the popup decides where the view goes.
            View view = inflater.inflate(R.layout.raltenor_maps_menu_item_checkable, null);
            CheckBox checkBox = view.findViewById(R.id.cb_MenuCheckBox);
            checkBox.setText(item.getTitle());

            applyMenuIcon(item, view);

            return view;
        }
    }

    /**
     * Swaps the more item's icon between the open and closed drawables; the isAdded check guards
     * the getContext call while the fragment is detached.
     */
    public class MoreButtonStatusListener implements CustomActionBarMenu.OnShowStatusChangedListener {
        public final MenuItem menuItem;

        public MoreButtonStatusListener(MenuItem menuItem) {
            this.menuItem = menuItem;
        }

        @Override
        public void onHide() {
            if (fragment.isAdded() && menuItem != null) {
                menuItem.setIcon( ContextCompat.getDrawable(fragment.getContext(), R.drawable.maps_bg_menu_more));
            }
        }

        @Override
        public void onShow() {
            if (fragment.isAdded() && menuItem != null) {
                menuItem.setIcon( ContextCompat.getDrawable(fragment.getContext(), R.drawable.maps_ic_up));
            }
        }
    }

    public class PlainItemBinder implements CustomActionBarMenu.MenuViewBinder {
        public final boolean acceptsPlainItem(MenuItem item) {
            return !item.hasSubMenu()
                    && !item.isCheckable()
                    && fragment.getActivity() != null;
        }

        @Override
        public View getView(final MenuItem item, LayoutInflater inflater) {
            if ( !acceptsPlainItem(item)) {
                return null;
            }

            View view = inflater.inflate(R.layout.raltenor_maps_menu_item, null);
            TextView textView = view.findViewById(R.id.tv_MenuText);
            textView.setText(item.getTitle());

            applyMenuIcon(item, view);

            return view;
        }
    }
}
