/*
 * Hands a barcode string to a separate SBP client app, passing it as the data URI of an implicit
 * intent with a custom action. With no barcode, it launches that app by package name instead. Each
 * entry point first checks that some activity resolves the intent. If none does, it shows a dialog
 * offering to install the app, and the dialog's confirm button opens the app's store page. The
 * ForResult and fragment variants differ only in which component starts the activity and so
 * receives the result.
 */
package ru.raltenor.helper

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.jvm.JvmOverloads
import ru.raltenor.R
import ru.raltenor.ui.AlertDialogFragment
import ru.raltenor.utils.project.AlertDialogUtils

const val SBP_INTENT_ACTION = "ru.raltenor.SBP_ACTION"
const val SBP_PACKAGE_NAME = "ru.raltenor.sbp_client"

/**
 * Only reports whether any installed activity resolves the intent for this barcode; it never
 * starts one.
 */
fun checkSbpApp(barcode: String, context: FragmentActivity) = Intent(SBP_INTENT_ACTION).apply {
    data = Uri.parse(barcode)
}.resolveActivity(context.packageManager) != null

fun FragmentActivity.launchSbpApp() {
    // A null launch intent means the package is missing or has no launchable activity, so the
    // install dialog is shown instead.
    val sbpApp = packageManager.getLaunchIntentForPackage(SBP_PACKAGE_NAME)

    if (sbpApp != null) {
        startActivity(sbpApp)
    } else {
        showInstallSbpDialog(this)
    }
}

fun openSbpIntent(barcode: String, context: FragmentActivity) {
    val intent = Intent(SBP_INTENT_ACTION).apply {
        data = Uri.parse(barcode)
    }

    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    } else {
        showInstallSbpDialog(context)
    }
}

fun openSbpIntentForResult(barcode: String, context: FragmentActivity, requestCode: Int) {
    val intent = Intent(SBP_INTENT_ACTION).apply {
        data = Uri.parse(barcode)
    }

    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivityForResult(intent, requestCode)
    } else {
        showInstallSbpDialog(context)
    }
}

/**
 * Resolution uses the host activity's package manager. The start goes through the fragment, so the
 * result is delivered to the fragment rather than the activity.
 */
fun openSbpIntentFromFragment(barcode: String, fragment: Fragment, requestCode: Int) {
    val intent = Intent(SBP_INTENT_ACTION).apply {
        data = Uri.parse(barcode)
    }

    val context = fragment.requireActivity()

    if (intent.resolveActivity(context.packageManager) != null) {
        fragment.startActivityForResult(intent, requestCode)
    } else {
        showInstallSbpDialog(context)
    }
}

fun openSbpAppForResult(barcode: String, context: FragmentActivity, requestCode: Int) {
    openSbpIntentForResult(barcode, context, requestCode)
}

fun openSbpAppForResult(barcode: String, fragment: Fragment, requestCode: Int) {
    openSbpIntentFromFragment(barcode, fragment, requestCode)
}

/**
 * Because barcode has a default, this also generates a Java overload taking only the context,
 * which launches the app directly.
 */
@JvmOverloads
fun openSbpApp(barcode: String? = null, context: FragmentActivity) {
    if (barcode != null) {
        openSbpIntent(barcode, context)
    } else {
        context.launchSbpApp()
    }
}

fun showInstallSbpDialog(context: FragmentActivity) {
    // Uses an empty title, installs on confirm, and does nothing on cancel.
    AlertDialogUtils.show(
        context,
        "",
        context.getString(R.string.qr_app_dialog),
        false,
        0,
        R.string.a_pay_install,
        R.string.cancel,
        AlertDialogFragment.OnSuccessListener {
            openAppExternal(context)
        },
        NoOpCancelListener
    )
}

fun openAppExternal(context: FragmentActivity) {
    // Tries the store app's market URI first and falls back to the web store page when no activity
    // handles it.
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${SBP_PACKAGE_NAME}")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${SBP_PACKAGE_NAME}")
            )
        )
    }
}
