/*
 * Opens Flutter screens on the shared cached engine. A page is first mapped to its route name, and
 * that route is pushed through the native navigation channel. Then either an activity or a
 * fragment is built on the same cached engine. initializeDefaultFlutterEngine must run first,
 * because nativeNavigationChannel is lateinit and reading it earlier throws.
 */
package ru.raltenor.helper

import android.content.Context
import android.content.Intent
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import ru.raltenor.ib.helper.DEFAULT_FLUTTER_ENGINE_ID
import ru.raltenor.ib.helper.nativeNavigationChannel

private const val DEFAULT_PATH = "/"

/**
 * Route name sent to Dart for each page; all ten FlutterPage constants currently have an entry.
 */
@JvmField
val pages = mapOf(
    FlutterPage.DOCUMENTS to "documents",
    FlutterPage.CLOSE_ACCOUNT to "acc_close",
    FlutterPage.ACCRUALS to "accruals",
    FlutterPage.UPDATE_PROFILE to "profile_update",
    FlutterPage.OPEN_CARD to "new_card_statement",
    FlutterPage.CLOSE_VIRT_CARD to "virt_card_close",
    FlutterPage.ME2ME_SETTINGS to "me2meSettings",
    FlutterPage.ME2ME_ONE_BANK to "me2meOneBank",
    FlutterPage.ME2ME_PAYMENT to "me2mePayment",
    FlutterPage.ME2ME_TRANSFER to "me2meTransfer"
)

/**
 * A page missing from pages falls back to the root path "/", and args are spread into the channel
 * call unchanged.
 */
fun pushRoute(page: FlutterPage, vararg args: Any) {
    nativeNavigationChannel.pushRoot(
        pages[page] ?: DEFAULT_PATH,
        *args,
    )
}

fun openPageByUrl(context: Context, page: FlutterPage) {
    // The route is pushed before the activity is created, on the same engine the activity attaches
    // to.
    pushRoute(page)
    val intent = FlutterFragmentActivity.withCachedEngine(DEFAULT_FLUTTER_ENGINE_ID)
        .build(context)
    context.startActivity(intent)
}

fun openPageFragmentByUrl(page: FlutterPage, vararg params: Any): FlutterFragment {
    pushRoute(page, *params)

    // Builds a texture-rendered fragment with a transparent background, attached to the engine
    // that just received the route.
    return FlutterFragment.withCachedEngine(DEFAULT_FLUTTER_ENGINE_ID)
        .renderMode(RenderMode.texture)
        .transparencyMode(TransparencyMode.transparent)
        .build()
}

fun closeOpenedPages() {
}
