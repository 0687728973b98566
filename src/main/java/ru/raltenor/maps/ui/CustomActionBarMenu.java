/*
 * Renders an Android Menu as a full-screen PopupWindow built from custom item views, and routes
 * item taps back to the owning fragment's onOptionsItemSelected. init inflates the root layout and
 * creates the popup on its first call, empties the content container and fills it through
 * createMenu. createMenu asks every registered MenuViewBinder for a view per visible item, inserts
 * delimiter layouts and recurses into submenus. show places the popup below an anchor view; the
 * shown flag blocks repeated shows and is cleared by close, by the dismiss listener and, after a
 * delay, by an outside touch.
 */
package ru.raltenor.maps.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import ru.raltenor.maps.R;

/**
 * Универсальный класс для отображения кастомного меню.
 * Позволяет отображать меню с элементами различного вида.
 */

public class CustomActionBarMenu {


    /**
     * Menu last passed to init; only read back through getInitedMenu.
     */
    public Menu initedMenu = null;
    /**
     * Set true by show(); show() only opens the popup while it is false, and the outside-touch
     * path resets it after a delay.
     */
    public volatile boolean shown = false;
    public PopupWindow popupWindow = null;
    public Context context = null;
    public int rootLayoutContentResourceId;
    /**
     * Id looked up inside each item view by syncCheckedState; only a CheckBox found under it is
     * updated.
     */
    public int checkboxElementId;
    public LinearLayout container = null;
    public volatile Fragment fragment = null;
    public int delimiterItemLayoutResourceId; // layout id для разделения элементов меню на одном уровне
    public int delimiterHeaderLayoutResourceId; // layout id для разделения основного и вложенного меню
    public OnCreateMenuCompleteListener onCreateMenuCompleteListener = null;

    /**
     * Closes the popup before forwarding the item to the fragment, then reapplies the item's
     * checked state to the tapped view, so a checkable item's checkbox shows whatever the
     * fragment's handler set. Does nothing when no fragment is attached.
     */
    public class ItemClickListener implements View.OnClickListener {

        public final MenuItem item;

        public ItemClickListener(MenuItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (fragment == null || item == null) {
                return;
            }
            CustomActionBarMenu.this.close();
            fragment.onOptionsItemSelected(item);
            syncCheckedState(item, v); // дополнительно синхронизируем состояние для чекбоксов с состоянием пункта
        }
    }

    public LayoutInflater layoutInflater;
    /**
     * Guarded by synchronizing on the set itself in addViewBinder, clearBindersList and
     * createMenu. With several binders each visible item is offered to every binder and each
     * non-null view is added, so one item can appear more than once.
     */
    public Set<MenuViewBinder> viewBinders = new HashSet<>();
    public ShowStatusDispatcher statusDispatcher = new ShowStatusDispatcher();

    public CustomActionBarMenu() {
        /*
         * Обязательно используйте этот конструктор вместе с методом init
         */
    }

    /**
     * Runs init at once while viewBinders is still empty, so no item views exist until init is
     * called again after binders are added.
     */
    public CustomActionBarMenu(final Fragment fragment, Menu menu, int menuLayoutResId) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        init(menu, menuLayoutResId);
    }

    public void addViewBinder(MenuViewBinder viewBinder) {
        synchronized (viewBinders) {
            viewBinders.add(viewBinder);
        }
    }

    public void clearBindersList() {
        synchronized (viewBinders) {
            viewBinders.clear();
        }
    }

    /**
     * Close menu
     */
    public void close() {
        // Does nothing before the popup exists. dismiss also triggers the dismiss listener, which
        // clears shown and reports onHide.
        if (popupWindow != null) {
            popupWindow.dismiss();
            shown = false;
        }
    }

    /**
     * Builds views for one menu level and recurses for submenus into the same container, so a
     * submenu's items follow their header in one flat list. A submenu header gets a header
     * delimiter before it only when the previous item is visible, and one after it. Returns
     * silently if inflateRootLayout has not produced a container or no context is set.
     */
    public void createMenu(Menu initedMenu) {
        if (container == null || context == null || viewBinders == null) {
            return;
        }
        synchronized (viewBinders) {
            final int size = initedMenu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = initedMenu.getItem(i);
                for (MenuViewBinder menuViewBinder : viewBinders) {

                    if (!item.isVisible()) { // если пункт скрыт пропускаем его
                        continue;
                    }
                    final View view = menuViewBinder.getView(item, getLayoutInflater());

                    if (view == null) {
                        continue;
                    }

                    applyDefaultTypeface(view);
                    // Рисуем разделитель для меню второго уровня, только если до него есть видимый пункт
                    if (item.hasSubMenu() && (i > 0 && initedMenu.getItem(i - 1).isVisible())) {
                        addDelimiter(delimiterHeaderLayoutResourceId);
                    }
                    addViewToContainer(view);

                    // По умолчанию обработчик для элементов меню без подменю
                    if (!item.hasSubMenu()) {
                        view.setOnClickListener(new ItemClickListener(item));
                        syncCheckedState(item, view); // синхронизируем состояние чекбоксов с состоянием меню
                    }

                    // Рисуем вложенное меню
                    if (item.hasSubMenu()) {
                        // Вставляем разделитель после
                        addDelimiter(delimiterHeaderLayoutResourceId);
                        createMenu(item.getSubMenu());
                    }
                    // Example with visible items A, B (submenu), C: after A, hasVisibleItemAfter
                    // skips B and finds C, so the order becomes A, item delimiter, header
                    // delimiter, B, header delimiter, B's items, item delimiter, C.
                    if (i < size - 1 && hasVisibleItemAfter(i, initedMenu)) { // Вставляем разделитель, если после данного пункта есть видимые
                        addDelimiter(delimiterItemLayoutResourceId);
                    }
                }
            }
        }
    }

    public final void addDelimiter(int layoutResId) {
        if (container != null) {
            // Inflating with the container as root attaches the delimiter and returns the
            // container itself, so applyDefaultTypeface walks the whole container again.
            View delimiterView = getLayoutInflater().inflate(layoutResId, container);
            applyDefaultTypeface(delimiterView);
        }
    }

    public final void addViewToContainer(View view) {
        if (container != null) {
            container.addView(view);
        }
    }

    @Override
    public void finalize() {
        close();
    }

    /**
     * Inflated without a parent, so the popup's MATCH_PARENT size governs the root. container is
     * null if rootLayoutContentResourceId is absent from the layout, and the cast fails if that
     * view is not a LinearLayout.
     */
    public final View inflateRootLayout(int menuLayoutResId) {
        // Подготавливаем layout для отображения меню
        View popUpView = getLayoutInflater().inflate(menuLayoutResId, null);
        applyDefaultTypeface(popUpView);

        // Подготавливаем контейнер для предстоящего добавления элементов меню
        container = (LinearLayout) popUpView.findViewById(rootLayoutContentResourceId);

        return popUpView;
    }

    /**
     * @return id элемента с чекбоксом
     */
    public int getCheckboxElementId() {
        return checkboxElementId;
    }

    public int getDelimiterHeaderLayoutResourceId() {
        return delimiterHeaderLayoutResourceId;
    }

    public int getDelimiterItemLayoutResourceId() {
        return delimiterItemLayoutResourceId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Menu getInitedMenu() {
        return initedMenu;
    }

    /**
     * Created lazily from context, so it fails with a NullPointerException if context is null, for
     * example after setFragment(null).
     */
    public LayoutInflater getLayoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return layoutInflater;
    }

    public OnCreateMenuCompleteListener getOnCreateMenuCompleteListener() {
        return onCreateMenuCompleteListener;
    }

    public int getRootLayoutContentResourceId() {
        return rootLayoutContentResourceId;
    }

    /**
     * Returns size in pixels of given theme's attribute 'attrResId'.
     */
    public int getThemeAttributeDimensionSize(int attrResId) {
        TypedArray a = null;
        try {
            a = context.getTheme().obtainStyledAttributes(new int[]{attrResId});
            // Yields 0 when the theme does not define the attribute; the TypedArray is recycled
            // even if the lookup throws.
            return a.getDimensionPixelSize(0, 0);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public Set<MenuViewBinder> getViewBinder() {
        return viewBinders;
    }

    /**
     * The popup fills the screen and is focusable; a tap on the content view that no item view
     * handles closes it.
     */
    public final void setupPopupWindow(View popUpView) {
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.maps_bg_popupmenu));
        popupWindow.setAnimationStyle(R.style.null_animation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch dismisses without clearing shown and clears it 100 ms later, so
                // any show() call in that window is ignored.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hardClose();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shown = false;
                        }
                    }, 100);
                    return true;
                }
                return false;
            }
        });
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Every dismissal path, including close and hardClose, reports hide to the listener and
        // clears shown; hardClose puts shown back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shown = false;
                if (statusDispatcher != null) {
                    statusDispatcher.onHide();
                }
            }
        });
    }

    /**
     * Close menu without resetting the shown status
     */
    public void hardClose() {
        if (popupWindow != null) {
            // Saved because the dismiss listener sets shown to false; onHide is still reported.
            boolean status = shown;
            popupWindow.dismiss();
            shown = status;
        }
    }

    /**
     * Only visible items without a submenu count, so a later visible submenu header alone yields
     * false; an index at or past the last item, or a null menu, also yields false.
     */
    public final boolean hasVisibleItemAfter(int index, Menu menu) {
        if (menu != null) {
            final int menuSize = menu.size();
            for (int i = index + 1; i < menuSize; i++) {
                MenuItem itemAfter = menu.getItem(i);
                if (itemAfter.isVisible() && !itemAfter.hasSubMenu()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onConfigurationChanged(final Configuration newConfig) {
    }

    /**
     * Resets the content, checkbox and delimiter ids to their defaults on every call, overwriting
     * values set through the setters beforehand. Later calls reuse the existing popup and
     * container and return null. The container is emptied only when the new menu has items, so an
     * empty menu leaves the previous views in place.
     */
    public View init(Menu menu, int menuLayoutResId) {
        initedMenu = menu;
        // Для удобства определяем все по умолчанию, переопределить можно в потомках
        rootLayoutContentResourceId = R.id.ll_menuContent;
        checkboxElementId = R.id.cb_MenuCheckBox;
        delimiterItemLayoutResourceId = delimiterHeaderLayoutResourceId = R.layout.raltenor_maps_menu_delimiter_horizontal;

        View menuView = null;
        if (popupWindow == null) {
            menuView = inflateRootLayout(menuLayoutResId);
            setupPopupWindow(menuView);
        }
        if (menu.size() > 0) {
            container.removeAllViewsInLayout();
        }
        createMenu(menu);
        if (onCreateMenuCompleteListener != null) {
            onCreateMenuCompleteListener.complete(menu);
        }
        return menuView;
    }

    /**
     * @return status of menu.
     */
    public boolean isShow() {
        // Reports false before the popup exists, whatever shown holds.
        if (popupWindow != null) {
            return shown;
        }
        return false;
    }

    /**
     * Recurses through view groups and sets the default typeface on every TextView, which includes
     * subclasses such as Button and CheckBox; other views are left alone.
     */
    public final void applyDefaultTypeface(View view) {
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            textView.setTypeface(Typeface.DEFAULT);
        } else if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyDefaultTypeface(viewGroup.getChildAt(i));
            }
        }
    }

    public final void syncCheckedState(MenuItem item, View menuItemView) {
        // Non-checkable items, and item views with no CheckBox under checkboxElementId, are left
        // untouched.
        if (!item.isCheckable()) {
            return;
        }
        View checkBoxView = menuItemView.findViewById(checkboxElementId);
        if (checkBoxView instanceof CheckBox) {
            CheckBox cb = (CheckBox) checkBoxView;
            cb.setChecked(item.isChecked());
        }
    }

    /**
     * @param checkboxElementId id элемента с чекбоксом
     */
    public void setCheckboxElementId(int checkboxElementId) {
        this.checkboxElementId = checkboxElementId;
    }

    public void setDelimiterHeaderLayoutResourceId(int delimiterHeaderLayoutResourceId) {
        this.delimiterHeaderLayoutResourceId = delimiterHeaderLayoutResourceId;
    }

    public void setDelimiterItemLayoutResourceId(int delimiterItemLayoutResourceId) {
        this.delimiterItemLayoutResourceId = delimiterItemLayoutResourceId;
    }

    /**
     * Also replaces context with the fragment's activity, which is null when the fragment is not
     * attached; views and the inflater already created keep the old context.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        if (fragment == null) {
            this.context = null;
        } else {
            this.context = fragment.getActivity();
        }
    }

    /**
     * Clears the flag without dismissing the popup, so the next show() call is not blocked by it.
     */
    public void setHideStatus() {
        shown = false;
    }

    public void setOnCreateMenuCompleteListener(OnCreateMenuCompleteListener onCreateMenuCompleteListener) {
        this.onCreateMenuCompleteListener = onCreateMenuCompleteListener;
    }

    public void setOnShowStatusChangedListener(OnShowStatusChangedListener onShowStatusChangedListener) {
        statusDispatcher.setListener(onShowStatusChangedListener);
    }


    public void setRootLayoutContentResourceId(int rootLayoutContentResourceId) {
        this.rootLayoutContentResourceId = rootLayoutContentResourceId;
    }

    /**
     * Show the menu anchored to the given {@code view}.
     */
    @SuppressLint("AppCompatMethod")
    public void show(View view) {
        // Does nothing if the popup or anchor is missing, if the fragment is missing or not added,
        // or while shown is true; only a call that gets past these checks sets shown and reports
        // onShow.
        if (popupWindow == null || view == null) {
            return;
        }

        // check status
        if (!shown) {

            if ((getFragment() == null) || (!getFragment().isAdded())) {
                return;
            }

            // On API 24 and up the popup is placed at the window's left edge, its top at the
            // anchor's window-relative top plus its measured height; e.g. an anchor at y=120 with
            // height 56 puts the popup top at 176. Older versions use showAsDropDown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] pos = new int[2];
                view.getLocationInWindow(pos);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, pos[1] + view.getMeasuredHeight());
            } else {
                popupWindow.showAsDropDown(view);
            }
            shown = true;

            if (statusDispatcher != null) {
                statusDispatcher.onShow();
            }
        }
    }

    /**
     * Interface definition for a binding callback
     */

    public interface MenuViewBinder {
        /**
         * View for the Menu item
         */
        View getView(MenuItem menuItem, LayoutInflater layoutInflater);
    }

    public interface OnCreateMenuCompleteListener {
        void complete(Menu menu);
    }

    /**
     * Forwards show and hide events to a single listener and skips them when none is set, so
     * callers need no null check; setListener replaces any earlier listener.
     */
    public static class ShowStatusDispatcher implements OnShowStatusChangedListener {

        public OnShowStatusChangedListener listener;

        public ShowStatusDispatcher() {
        }

        public void setListener(OnShowStatusChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onHide() {
            if (listener == null) {
                return;
            }
            listener.onHide();
        }

        @Override
        public void onShow() {
            if (listener == null) {
                return;
            }
            listener.onShow();
        }
    }

    public interface OnShowStatusChangedListener {
        void onHide();

        void onShow();
    }
}
