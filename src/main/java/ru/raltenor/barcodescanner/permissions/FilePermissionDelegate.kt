/*
 * Asks to read external storage with file rationale texts and request codes 202 and 203, a pair
 * distinct from the camera's, so each delegate matches only its own results.
 */
package ru.raltenor.barcodescanner.permissions

import android.Manifest
import android.app.Activity

import ru.raltenor.R

class FilePermissionDelegate(activity: Activity, callback: (Boolean) -> Unit) :
    RuntimePermissionDelegate(
        activity = activity,
        lightRationalMessage = activity.getString(R.string.light_file_permission_dialog),
        hardRationalMessage = activity.getString(R.string.hard_file_permission_dialog),
        rcPermissionAfterRationale = 202,
        rcPermission = 203,
        callback = callback
    ) {

    init {
        // The single permission that every check and request covers.
        permissions = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
    }
}
