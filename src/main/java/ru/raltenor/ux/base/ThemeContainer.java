/*
 * Lets a screen record its theme resource and ask which of three themes is set.
 */
package ru.raltenor.ux.base;

public interface ThemeContainer {

    boolean isThemeRaltenor();

    boolean isThemeRaltenorNoActionBar();

    boolean isBackThemeBackWithinMenu();

    void setTheme(int res);
}
