/*
 * Asks for the camera permission with camera rationale texts and request codes 102 and 103, then
 * reports the outcome to the callback.
 */
package ru.raltenor.barcodescanner.permissions

import android.Manifest
import android.app.Activity

import ru.raltenor.R

class CameraPermissionDelegate(activity: Activity, callback: (Boolean) -> Unit) :
    RuntimePermissionDelegate(
        activity = activity,
        lightRationalMessage = activity.getString(R.string.light_camera_permission_dialog),
        hardRationalMessage = activity.getString(R.string.hard_camera_permission_dialog),
        rcPermissionAfterRationale = 102,
        rcPermission = 103,
        callback = callback
    ) {
    init {
        // This must be set here, since checkPermissions reads this lateinit list.
        permissions = listOf(
            Manifest.permission.CAMERA
        )
    }
}
