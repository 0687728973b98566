package ru.raltenor.plugin.navigation

import io.flutter.Log
import io.flutter.plugin.common.MethodChannel

const val PUSH_ROOT_METHOD = "pushRoot"
const val PUSH_METHOD = "pushRoute"
const val POP_UNTIL_ROT_METHOD = "popUntilRoot"
const val HAS_ROTES = "hasRoutes"
const val POP_METHOD = "popRoute"

// канал
const val NAVIGATION_CHANEL_NAME = "ib/nativeNavigation"

/**
 * Канал навигации из нативных приложений
 */
public class NativeNavigationChannel(val channel: MethodChannel) {

    /**
     * Проверить, есть ли маршруты в стеке
     */
    public fun hasRoutes(listener: HasRoutesResultListener) {
        // The callback always reports a value: error and notImplemented both report false, so the
        // listener is never left waiting.
        channel.invokeMethod(HAS_ROTES,
                null,
                object : MethodChannel.Result {
                    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                        listener.hasRoutsResult(false)
                    }

                    override fun notImplemented() {
                        listener.hasRoutsResult(false)
                    }

                    override fun success(result: Any?) {
                        // A null or non-Boolean reply throws here instead of reporting false.
                        listener.hasRoutsResult(result!! as Boolean)
                    }
                })
    }

    /**
     * Удалить из очереди навигации последний элемент
     */
    public fun popRoute() {
        // Fire-and-forget: no result callback, so a failure on the Flutter side is not seen here.
        channel.invokeMethod(POP_METHOD, null)
    }

    /**
     * Удалить все окна до первого
     */
    public fun popUntilRoot() {
        // Only this call is wrapped, so an exception raised while sending is logged instead of
        // propagating.
        try {
            channel.invokeMethod(POP_UNTIL_ROT_METHOD, null)
        } catch (e: Exception) {
            Log.i("Error", e.message ?: "unknown error")
        }
    }

    /**
     * Переход на первое окно с дополнительным набором параметров (arguments)
     */
    public fun pushRoot(route: String, vararg arguments: Any) {
        // The route is always the first list element and the arguments follow in order, e.g.
        // ("home", 1) sends [home, 1].
        channel.invokeMethod(PUSH_ROOT_METHOD, arrayListOf(route, *arguments))
    }

    /**
     * Переход на новое окно с дополнительным набором параметров (arguments)
     */
    public fun pushRoute(route: String, vararg arguments: Any) {
        channel.invokeMethod(PUSH_METHOD, arrayListOf(route, *arguments))
    }
}
