package ru.raltenor.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Inflater for menus kept outside the action bar (a {@link MenuBuilder} built by a fragment).<br>
 * <br>
 * Such a menu is never laid out by an action bar, so nothing marks its items as action buttons.
 * Here every item declared with showAsAction "always" or "ifRoom" is marked, so that
 * {@link MenuItemImpl#isActionButton()} tells the fragment which items go to the action bar and
 * which to its own menu layout.
 */
public class CustomMenuInflater extends SupportMenuInflater {

    public CustomMenuInflater(Context context) {
        super(context);
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        super.inflate(menuRes, menu);

        if (!(menu instanceof MenuBuilder)) {
            return;
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item instanceof MenuItemImpl) {
                MenuItemImpl itemImpl = (MenuItemImpl) item;
                itemImpl.setIsActionButton(itemImpl.requiresActionButton() || itemImpl.requestsActionButton());
            }
        }
    }
}
