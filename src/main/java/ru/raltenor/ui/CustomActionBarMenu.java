package ru.raltenor.ui;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import ru.raltenor.R;

/**
 * Popup menu that flattens a Menu and its submenus into one vertical list inside a PopupWindow.
 * Item views are produced by registered MenuViewBinder instances.
 */
public class CustomActionBarMenu {

    /**
     * While true, show() refuses to open the popup. The outside-touch path clears it only after a
     * delay.
     */
    public volatile boolean showStatus = false;
    public PopupWindow window = null;
    public Context context = null;
    public LinearLayout contentView = null;
    public Menu initedMenu;

    public int rootLayoutContentResourceId;
    public int checkboxElementId;
    public int delimiterHeaderLayoutResourceId;
    public int delimiterItemLayoutResourceId;

    public volatile Fragment fragment = null;

    public OnCreateMenuCompleteListener onCreateMenuCompleteListener = null;

    /**
     * Access is synchronized on this set in createMenu, addViewBinder and clearBindersList. Those
     * paths therefore do not overlap.
     */
    public Set<MenuViewBinder> viewBinder = new HashSet<>();

    /**
     * Коллбек завершения отрисовки меню
     */
    public interface OnCreateMenuCompleteListener {

        /**
         * Вызывается когда меню отрисовано
         *
         * @param menu само меню
         */
        public void complete(Menu menu);

    }

    /**
     * Кастомный конструктор
     */
    public CustomActionBarMenu() {
    }

    /**
     * Метод создает кастомную менюшку
     *
     * @param _fragment фрагмент, к которому крепится данное меню
     * @param menu      данные для меню
     */
    public CustomActionBarMenu(Fragment _fragment, Menu menu, int resMenuId) {
        fragment = _fragment;
        // The fragment must be non-null here, because getActivity is called on it directly before
        // init needs the context.
        context = fragment.getActivity();

        init(menu, resMenuId);
    }

    /**
     * инициализация
     *
     * @param menu       меню
     * @param resMenuVID resVID
     */
    public void init(Menu menu, int resMenuVID) {
        // сохраняем меню
        initedMenu = menu;

        //init resource ids
        rootLayoutContentResourceId = R.id.ll_MenuContent;
        checkboxElementId = R.id.cb_MenuCheckBox;
        delimiterHeaderLayoutResourceId = R.layout.list_delimiter_title;
        delimiterItemLayoutResourceId = R.layout.delimiter_horizontal;

        // если окно еще не задано, значит нужно его подготовить
        if (window == null) {
            //Create a new layout inflater in order to inflate the custom layout we've created
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Хранит в себе парсированную разметку
            View v = inf.inflate(resMenuVID, null);
            contentView = (LinearLayout) v.findViewById(rootLayoutContentResourceId);

            window = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popupmenu));
            window.setOutsideTouchable(true);
            window.setTouchable(true);
            window.setFocusable(true);
            window.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches are consumed (true). All other events go through to the
                    // popup content.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // закрываем класическим методом
                        hardClose();

                        // какая-то задержка, чтобы избежать ложных открытий
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showStatus = false;
                            }
                        }, 100);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // The back key or a touch outside dismisses the popup too; the status is cleared then.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showStatus = false;
                }
            });
        }

        // если размер меню > 0 значит нужно очистить контейнер меню
        if (menu.size() > 0) {
            contentView.removeAllViewsInLayout();
        }
        createMenu(menu);

        // The listener runs after the views are built, so it sees the finished list.
        if (onCreateMenuCompleteListener != null) {
            onCreateMenuCompleteListener.complete(menu);
        }
    }

    /**
     * Создание меню
     *
     * @param menu сам Menu;
     */
    public void createMenu(final Menu menu) {
        // The binder set is locked for the whole build, including the nested calls for submenus.
        synchronized (viewBinder) {
            if (contentView != null && context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Сколько всего элементов
                final int countItems = menu.size();
                // Пробегаемся по всем элементам меню с целью создать меню
                for (int i = 0; i < countItems; i++) {
                    // Сам элемент
                    final MenuItem item = menu.getItem(i);

                    // если есть классы для заполнения
                    if (viewBinder != null) {
                        // пробегаемся по всем классам, чтобы найти тот, который заточен под данный item
                        for (final MenuViewBinder binder : viewBinder) {
                            // Показываем только те элементы, которые видны :)
                            if (item.isVisible()) {
                                // генерируем view для данного item
                                final View view = binder.getView(item);
                                if (view != null) {
                                    // add delimiter
                                    // если item - это группа или же заголовок, то пытаемся достать предыдущий item
                                    // и если он виден, то с ним также попытаемся сформировать визуальное представление, то
                                    // есть попадается пара item'ов - group + group, мы попытаемся добавить 1 заголовок, а не 2
                                    if (item.hasSubMenu() && i > 0) {
                                        final MenuItem lastItem = menu.getItem(i - 1);
                                        // item до этого надо показывать, то есть не скрыт, то добавим разделитель
                                        if (lastItem.isVisible()) {
                                            if (contentView != null) {
                                                inflater.inflate(delimiterHeaderLayoutResourceId, contentView);
                                            }
                                        }
                                    }

                                    // добавляем его в контент
                                    addViewToContent(view);

                                    // обратная связь для клика
                                    // если item не содержит в себе другие item'ы
                                    if (!item.hasSubMenu()) {
                                        // устанавливаем для дочернего элемента ивент обработки клика
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The menu is closed first, then the fragment
                                                // handles the item. The checkbox is synced
                                                // afterwards so that it shows any check state the
                                                // handler changed.
                                                if (fragment != null && item != null) {
                                                    // закрываем меню
                                                    close();
                                                    // делегируем обработку даального клика в onOptionsSelected
                                                    fragment.onOptionsItemSelected(item);

                                                    syncCheckState(item, v);
                                                }
                                            }
                                        });

                                        // как только сделали menu видимым, надо проверить item на состояние чекнутости
                                        syncCheckState(item, view);
                                    }

                                    // добавили данные о пункте меню
                                    // если у элемента в дочерних тоже есть элементы - ставим также хедер
                                    if (item.hasSubMenu()) {
                                        if (contentView != null) {
                                            inflater.inflate(delimiterHeaderLayoutResourceId, contentView);
                                        }
                                    }
                                    // т.к. если это не хедер, то просто обычный item и нужно поставить разделитель
                                    else if ((i < countItems - 1) && hasVisibleItemAfter(i, menu)) {
                                        if (contentView != null) {
                                            inflater.inflate(delimiterItemLayoutResourceId, contentView);
                                        }
                                    }

                                    // Начинаем проверку пунктов меню на наличие подпунктов
                                    if (item.hasSubMenu()) {
                                        // для для текущего итема нужно добавить подменю
                                        createMenu(item.getSubMenu());

                                        // подпоследним item - нужно ставить разделитель
                                        if ((i < countItems - 1) && hasVisibleItemAfter(i, menu)) {
                                            if (contentView != null) {
                                                inflater.inflate(delimiterItemLayoutResourceId, contentView);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Метод возвращает true, если для item'а существует другой item, который нужно отрисовать
     *
     * @param index наумер item'а
     * @param menu  само меню
     * @return
     */
    public final boolean hasVisibleItemAfter(int index, Menu menu) {
        // проверка null'а
        if (menu != null) {
            final int count = menu.size();
            // цикл по всем item'ом начиная с index
            for (int j = index + 1; j < count; j++) {
                final MenuItem item = menu.getItem(j);
                if (item.isVisible()) {
                    // @TODO subitem must be in another Menu;
                    // item не имеет подменю, значи мы нашли именно визуальный item и сразу вернем тру
                    if (item.hasSubMenu() == false) {
                        return true;
                    }
                }
            }
        }

        // в этом случае не нужно ставить разделитель
        return false;
    }

    /**
     * Обновление состояния чекбокса item'а
     *
     * @param item   сам элемент
     * @param parent необходим для того, чтобы по id пункта меню найти визульно его
     */
    public final void syncCheckState(final MenuItem item, final View parent) {
        // Если item является чекнутым, значит ему нужно поставить соответствующее состояние
        if (item.isCheckable()) {
            // Found by id inside the item's own view. A view without that id, or with a
            // non-CheckBox at that id, is left unchanged.
            final View checkbox = parent.findViewById(checkboxElementId);

            if (checkbox != null) {
                // Устанавливаем checked, если это checkbox
                if (checkbox instanceof CheckBox) {
                    ((CheckBox) checkbox).setChecked(item.isChecked());
                }
            }
        }
    }

    /**
     * Метод добавляем View  итема в контейнер списка
     *
     * @param view дочерний html элемент для меню
     */
    public final void addViewToContent(View view) {
        if (contentView != null) contentView.addView(view);
    }

    /**
     * добавляем новый параметр для вью
     *
     * @param binder new MenuViewBinder
     */
    public void addViewBinder(final MenuViewBinder binder) {
        synchronized (viewBinder) {
            viewBinder.add(binder);
        }
    }

    /**
     * очищение списка вью биндеров
     */
    public void clearBindersList() {
        synchronized (viewBinder) {
            viewBinder.clear();
        }
    }

    /**
     * Метод устанавливает фрагмент, которому необходима данная менюшка.
     * Также достается context.
     *
     * @param _fragment сам фрагмент
     */
    public void setFragment(Fragment _fragment) {
        // сохраняем фрагмент
        fragment = _fragment;

        // сам context
        if (fragment == null) {
            // With no fragment the context is cleared too, and createMenu then builds nothing.
            context = null;
        } else {
            context = fragment.getActivity();
        }
    }

    /**
     * Метод открывает меню
     *
     * @param anchor базовый элемент, относительно которого будет двигаться окно меню
     */
    public void show(View anchor) {
        // если еще ничего не инициализировано ничего не запускаем
        if (window == null) {
            return;
        }

        // если непройдена валидация не обрабатываем полученное событие
        if (anchor == null || anchor.getWindowToken() == null || showStatus == true) {
            // A detached anchor has no window token and cannot host the popup. A menu already
            // marked as shown is not opened twice.
            return;
        }

        // если контекст уничтожен - не показываем
        if (fragment == null || fragment.isAdded() == false) {
            return;
        }

        // With COMPLEX_UNIT_PX the value is passed through unchanged, so the offset is always 10
        // pixels. The popup is lifted 10 px up over the anchor.
        float pixelsOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 10, context.getResources().getDisplayMetrics());

        // отображаем окно относительно вьюшки
        window.showAsDropDown(anchor, 0, -((int) pixelsOffset));
        showStatus = true;
    }

    /**
     * закрытие окна
     */
    public void close() {
        if (window != null) {
            window.dismiss();

            // Unlike hardClose, this clears the shown flag at once, so show() can open the popup
            // again straight away.
            showStatus = false;
        }
    }

    /**
     * закрытие окна без сброса статуса
     */
    public void hardClose() {
        if (window != null) {
            // Keeps the status that the dismiss listener clears.
            boolean status = showStatus;
            window.dismiss();
            showStatus = status;
        }
    }

    /**
     * деструктор
     */
    @Override
    public void finalize() {
        // Dismisses the popup if the object is collected while the window still exists.
        close();
    }

    /**
     * возвращает статус блока
     *
     * @return
     */
    public boolean isShow() {
        // Before the window exists the menu always reports hidden.
        if (window != null) {
            return showStatus;
        } else {
            return false;
        }
    }

    public void setHideStatus() {
        showStatus = false;
    }

    /**
     * @return the rootLayoutContentResourceId
     */
    public int getRootLayoutContentResourceId() {
        return rootLayoutContentResourceId;
    }

    /**
     * @param rootLayoutContentResourceId the rootLayoutContentResourceId to set
     */
    public void setRootLayoutContentResourceId(int rootLayoutContentResourceId) {
        this.rootLayoutContentResourceId = rootLayoutContentResourceId;
    }

    /**
     * @return the checkboxElementId
     */
    public int getCheckboxElementId() {
        return checkboxElementId;
    }

    /**
     * @param checkboxElementId the checkboxElementId to set
     */
    public void setCheckboxElementId(int checkboxElementId) {
        this.checkboxElementId = checkboxElementId;
    }

    /**
     * @return the delimiterHeaderLayoutResourceId
     */
    public int getDelimiterHeaderLayoutResourceId() {
        return delimiterHeaderLayoutResourceId;
    }

    /**
     * @param delimiterHeaderLayoutResourceId the delimiterHeaderLayoutResourceId to set
     */
    public void setDelimiterHeaderLayoutResourceId(int delimiterHeaderLayoutResourceId) {
        this.delimiterHeaderLayoutResourceId = delimiterHeaderLayoutResourceId;
    }

    /**
     * @return the delimiterItemLayoutResourceId
     */
    public int getDelimiterItemLayoutResourceId() {
        return delimiterItemLayoutResourceId;
    }

    /**
     * @param delimiterItemLayoutResourceId the delimiterItemLayoutResourceId to set
     */
    public void setDelimiterItemLayoutResourceId(int delimiterItemLayoutResourceId) {
        this.delimiterItemLayoutResourceId = delimiterItemLayoutResourceId;
    }

    /**
     * @return the fragment
     */
    public Fragment getFragment() {
        return fragment;
    }

    /**
     * @return that view binder set
     */
    public Set<MenuViewBinder> getViewBinder() {
        return viewBinder;
    }

    public Menu getInitedMenu() {
        return initedMenu;
    }

    public void setOnCreateMenuCompleteListener(OnCreateMenuCompleteListener onCreateSideMenuListener) {
        this.onCreateMenuCompleteListener = onCreateSideMenuListener;
    }

    public OnCreateMenuCompleteListener getOnCreateMenuCompleteListener() {
        return onCreateMenuCompleteListener;
    }

    public interface MenuViewBinder {
        /**
         * Функция создает представление элемента меню
         *
         * @param item пункт меню
         * @return новый View
         */
        public View getView(MenuItem item);
    }
}
