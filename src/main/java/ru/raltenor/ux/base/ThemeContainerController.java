/*
 * Keeps the theme resource id given to setTheme, and each query compares it with one style. Until
 * setTheme runs the field is 0, which is not a valid resource id, so all three queries return
 * false.
 */
package ru.raltenor.ux.base;

import ru.raltenor.R;

public class ThemeContainerController implements ThemeContainer {
    public int theme;

    @Override
    public boolean isThemeRaltenor() {
        return theme == R.style.Theme_Raltenor;
    }

    @Override
    public boolean isThemeRaltenorNoActionBar() {
        return theme == R.style.Theme_Raltenor_NoActionBar;
    }

    @Override
    public boolean isBackThemeBackWithinMenu() {
        return theme == R.style.Theme_Raltenor_BackWithinMenu;
    }

    @Override
    public void setTheme(int res) {
        this.theme = res;
    }
}
