/*
 * Callback for NativeNavigationChannel.hasRoutes, which reports false on errors or unimplemented
 * calls.
 */
package ru.raltenor.plugin.navigation

public interface HasRoutesResultListener {
    public fun hasRoutsResult(hasRoutes: Boolean)
}
