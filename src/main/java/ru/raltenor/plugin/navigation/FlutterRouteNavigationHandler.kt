package ru.raltenor.plugin.navigation

/**
 * Интерфейс обработчика для навигации по flutter стеку из нативов
 */
public interface FlutterRouteNavigationHandler {
    /**
     * Called from native code when only the last Flutter route remains to be popped.
     */
    fun handleLastPopRoute()
}
