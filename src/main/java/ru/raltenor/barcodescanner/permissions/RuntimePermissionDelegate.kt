/*
 * Runs an Android runtime-permission request for a list that a subclass sets in init, and reports
 * true or false to a callback. checkPermissions sorts the permissions, then requests them, shows a
 * light rationale dialog or reports success. The host forwards results to
 * onRequestPermissionsResult, which reports success, shows the light dialog again, or shows a hard
 * dialog that leads to app settings. The host must also forward onCreate, onPause, onResume and
 * saveState; requestInProgress ties these together.
 */
package ru.raltenor.barcodescanner.permissions

import android.annotation.TargetApi
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import ru.raltenor.R

open class RuntimePermissionDelegate(
    val activity: Activity,
    val lightRationalMessage: String,
    val hardRationalMessage: String,
    val rcPermissionAfterRationale: Int,
    val rcPermission: Int,
    val callback: (Boolean) -> Unit,

    ) {

    /**
     * Any check made before a subclass assigns this list throws
     * UninitializedPropertyAccessException.
     */
    lateinit var permissions: List<String>

    /**
     * Checks and dialogs use the fragment's activity, but requests go through the fragment so its
     * onRequestPermissionsResult receives them; requireActivity throws if the fragment is
     * detached.
     */
    constructor(
        fragment: Fragment,
        lightRationalMessage: String,
        hardRationalMessage: String,
        rcPermissionAfterRationale: Int,
        rcPermission: Int,
        callback: (Boolean) -> Unit
    ) : this(
        fragment.requireActivity(),
        lightRationalMessage,
        hardRationalMessage,
        rcPermissionAfterRationale,
        rcPermission,
        callback
    ) {
        this.fragment = fragment
    }

    private var fragment: Fragment? = null
    private var lightRationaleDialog: AlertDialog? = null
    private var hardRationaleDialog: AlertDialog? = null
    /**
     * This is true from sending a request until its result arrives, and checkPermissions returns
     * at once while it is set.
     */
    private var requestInProgress = false
    /**
     * The value of requestInProgress at pause, so onResume can skip one check after a pause that
     * came mid-request.
     */
    private var requestInProgressOnPause = false

    private fun dismissHardRationale() {
        hardRationaleDialog?.dismiss()
        hardRationaleDialog = null
    }

    private fun dismissLightRationale() {
        lightRationaleDialog?.dismiss()
        lightRationaleDialog = null
    }

    /**
     * Opens this app's system details screen through a package: URI, where the user can grant a
     * permission that can no longer be requested.
     */
    fun openAppSettings() {
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.parse("package:" + activity.packageName)
        i.data = uri
        activity.startActivity(i)
    }

    fun checkPermissions() {
        if (requestInProgress) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val granted = ArrayList<String>()
            val needRequest = ArrayList<String>()
            val needRationale = ArrayList<String>()
            // For example, CAMERA not granted with a rationale due goes into needRationale, so the
            // light dialog opens instead of a request.
            permissions.forEach {
                when {
                    ContextCompat.checkSelfPermission(
                        activity,
                        it
                    ) == PackageManager.PERMISSION_GRANTED -> granted.add(
                        it
                    )
                    activity.shouldShowRequestPermissionRationale(it) -> needRationale.add(it)
                    else -> needRequest.add(it)
                }
            }


            // A plain request comes first, and the light dialog shows only when nothing just needs
            // asking; callback(true) fires only when every permission is granted.
            if (needRequest.isNotEmpty()) {
                requestPermissions(rcPermission)
            } else if (needRationale.isNotEmpty()) {
                showLightRationale()
            } else callback(true)

        } else {
            // Before API 23, permissions are granted at install, so success is reported at once.
            callback(true)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun requestPermissions(requestCode: Int) {
        requestInProgress = true
        // The whole list is requested, not only the missing permissions.
        fragment?.requestPermissions(permissions.toTypedArray(), requestCode)
            ?: activity.requestPermissions(permissions.toTypedArray(), requestCode)
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun showLightRationale() {
        dismissHardRationale()
        // Only one light dialog is kept, so a second call while it is showing does nothing.
        if (lightRationaleDialog != null) {
            return
        }

        // Continue re-requests with the after-rationale code, so a further denial goes to the hard
        // dialog; Cancel reports false.
        lightRationaleDialog = AlertDialog.Builder(activity)
            .setMessage(lightRationalMessage)
            .setPositiveButton(R.string.permission_delegate_continue) { _, _ ->
                requestPermissions(rcPermissionAfterRationale)
            }
            .setNegativeButton(R.string.permission_delegate_cancel) { _, _ ->
                callback(false)
            }
            .setOnDismissListener {
                dismissLightRationale()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Shown after a final denial, when asking again is no longer possible; it sends the user to
     * app settings.
     */
    private fun showHardRationale() {
        dismissLightRationale()
        if (hardRationaleDialog != null) {
            return
        }

        // Continue only opens settings and reports nothing; the check in onResume picks up the
        // outcome when the user returns.
        hardRationaleDialog = AlertDialog.Builder(activity)
            .setMessage(hardRationalMessage)
            .setPositiveButton(R.string.permission_delegate_continue) { _, _ ->
                openAppSettings()
            }
            .setNegativeButton(R.string.permission_delegate_cancel) { _, _ ->
                callback(false)
            }
            .setOnDismissListener {
                dismissHardRationale()
            }
            .setCancelable(false)
            .show()
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // Only the in-progress flag is restored; the dialog flags written by saveState are not read
        // back.
        if (savedInstanceState?.getBundle(SS_PERMISSION_DELEGATE_BUNDLE) != null) {
            savedInstanceState.getBundle(SS_PERMISSION_DELEGATE_BUNDLE)?.let {
                requestInProgress = it.getBoolean(SS_REQUEST_IN_PROGRESS)
            }


        }
    }

    fun onPause() {
        requestInProgressOnPause = requestInProgress
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: List<String>,
        grantResults: List<Int>
    ) {
        // Results with other request codes are ignored.
        if (requestCode == rcPermission || requestCode == rcPermissionAfterRationale) {
            requestInProgress = false

            val granted = ArrayList<String>()
            val needRationale = ArrayList<String>()
            val denied = ArrayList<String>()

            // A size mismatch, such as empty result arrays, counts as a refusal.
            if (grantResults.size == permissions.size) {
                for (i in permissions.indices) {
                    when {
                        grantResults[i] == PackageManager.PERMISSION_GRANTED -> granted.add(permissions[i])
                        // A rationale is only offered after the first request. For example, camera
                        // denied on 103 with a rationale due shows the light dialog, and denied
                        // again on 102 shows the hard dialog.
                        activity.shouldShowRequestPermissionRationale(permissions[i]) && requestCode == rcPermission -> needRationale.add(
                            permissions[i]
                        )
                        else -> denied.add(permissions[i])
                    }
                }

                when {
                    // A hard denial wins over a pending rationale and offers the settings dialog.
                    denied.isNotEmpty() -> showHardRationale()
                    needRationale.isNotEmpty() -> showLightRationale()
                    else -> callback(true)
                }
            } else callback(false)

        }
    }

    fun onResume() {
        // One check is skipped after a mid-request pause, and later resumes check again, so
        // callback(true) can fire on every resume once permissions are granted.
        if (requestInProgressOnPause) {
            requestInProgressOnPause = false
        } else {
            checkPermissions()
        }
    }

    /**
     * Entries sit under one nested key so they don't clash with the host's own saved state.
     */
    fun saveState(outState: Bundle) {
        val bundle = Bundle().apply {
            putBoolean(SS_REQUEST_IN_PROGRESS, requestInProgress)
            putBoolean(SS_LIGHT_RATIONALE_SHOWN, lightRationaleDialog != null)
            putBoolean(SS_HARD_RATIONALE_SHOWN, hardRationaleDialog != null)
        }
        outState.putBundle(SS_PERMISSION_DELEGATE_BUNDLE, bundle)
    }

    companion object {
        const val SS_PERMISSION_DELEGATE_BUNDLE: String = "SS_PERMISSION_DELEGATE_BUNDLE"
        const val SS_REQUEST_IN_PROGRESS = "SS_REQUEST_IN_PROGRESS"
        const val SS_LIGHT_RATIONALE_SHOWN = "SS_LIGHT_RATIONALE_SHOWN"
        const val SS_HARD_RATIONALE_SHOWN = "SS_HARD_RATIONALE_SHOWN"
    }
}
