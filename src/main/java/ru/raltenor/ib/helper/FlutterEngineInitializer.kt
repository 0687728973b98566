/*
 * Creates the Flutter engine that the native page helpers share. Any engine already cached under
 * DEFAULT_FLUTTER_ENGINE_ID is destroyed. A new engine runs the default Dart entrypoint with both
 * plugins, is cached under that id, and is wrapped by a fresh navigation channel. This must run
 * before pushRoute or any page opener, since they read the lateinit channel and the cached engine.
 */
package ru.raltenor.ib.helper

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import ru.raltenor.plugin.NativeDataSourcePlugin
import ru.raltenor.plugin.NativeNavigationPlugin
import ru.raltenor.plugin.navigation.NativeNavigationChannel

const val DEFAULT_FLUTTER_ENGINE_ID = "DEFAULT_FLUTTER_ENGINE_ID"

lateinit var nativeNavigationChannel: NativeNavigationChannel

/**
 * Reads the cache on each access, so it follows later reinitialization.
 */
val defaultFlutterEngine: FlutterEngine?
    get() = FlutterEngineCache.getInstance().get(DEFAULT_FLUTTER_ENGINE_ID)

fun initializeDefaultFlutterEngine(context: Context) {
    FlutterEngineCache.getInstance().get(DEFAULT_FLUTTER_ENGINE_ID)?.destroy()
    val engine =
        FlutterEngine(context).apply {
            dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            plugins.add(NativeDataSourcePlugin())
            plugins.add(NativeNavigationPlugin())
        }
    FlutterEngineCache.getInstance().put(DEFAULT_FLUTTER_ENGINE_ID, engine)

    // Reassigned on every call so routes always go to the newest engine, not the destroyed one.
    nativeNavigationChannel = NativeNavigationChannel(
        MethodChannel(engine.dartExecutor, "ib/nativeNavigation")
    )
}
