/*
 * Sets up the base runtime-permission delegate to request only READ_EXTERNAL_STORAGE, with its two
 * dialog texts taken from string resources. Each constructor passes the light and hard rationale
 * messages and the result callback to the base, then fills permissions.
 */
package ru.raltenor.permissions

import android.Manifest
import android.app.Activity

import androidx.fragment.app.Fragment

import ru.raltenor.flutterfilepicker.R

/**
 * Делегат для работы с правами доступа к внешнему хранилищу.
 * Предоставляет сообщения диалогов для пользователя.
 *
 *
 * Обрабатывает право:
 * * *android.Manifest.permission.READ_EXTERNAL_STORAGE*
 */
class FilePermissionDelegate : RuntimePermissionDelegate {

    /**
     * Fragment variant: the base gets the activity through requireActivity, so the fragment must
     * already be attached; permission requests then go through the fragment.
     */
    constructor(fragment: Fragment, callback: (Boolean) -> Unit) : super(fragment,
            fragment.getString(R.string.light_file_permission_dialog),
            fragment.getString(R.string.hard_file_permission_dialog),
            callback) {
        // permissions is lateinit in the base, so it must be set here before checkPermissions
        // reads it.
        permissions = listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Activity variant: with no fragment stored, the base sends requests through this activity.
     */
    constructor(activity: Activity, callback: (Boolean) -> Unit) : super(activity,
            activity.getString(R.string.light_file_permission_dialog),
            activity.getString(R.string.hard_file_permission_dialog),
            callback) {
        permissions = listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE)
    }

}
