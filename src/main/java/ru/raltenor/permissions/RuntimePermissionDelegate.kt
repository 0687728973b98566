package ru.raltenor.permissions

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

import ru.raltenor.flutterfilepicker.R

/**
 * Базовый класс для классов-делегатов работы с набором прав доступа.<br></br>
 * При создании передаются два сообщения:<br></br>
 * * *lightRationalMessage*
 * * *hardRationalMessage*
 *
 *
 * В первом выводится информация и пользователь может запросить дополнительный диалог с запросом прав
 * непосредственно из приложения, второй выводит сообщение и предлагает перейти к настройкам.<br></br>
 *
 * @param activity текущее активити
 * @param lightRationalMessage сообщение с обоснованием запроса прав
 * @param hardRationalMessage сообщение с предложением перейти в настройки
 * @param callback вызывается с результатом: предоставлены права доступа или нет
 *
 */
open class RuntimePermissionDelegate {
    /**
     * The two request codes tell onRequestPermissionsResult whether the rationale was already
     * shown; other codes are ignored.
     */
    companion object {

        /**
         * Код запроса
         */
        const val RC_PERMISSION = 103
        /**
         * Код запроса после показа обоснования
         */
        const val RC_PERMISSION_AFTER_RATIONALE = 102

        /**
         * state save
         */
        const val SS_HARD_RATIONALE_SHOWN = "SS_HARD_RATIONALE_SHOWN"
        /**
         * state save
         */
        const val SS_LIGHT_RATIONALE_SHOWN = "SS_LIGHT_RATIONALE_SHOWN"
        /**
         * state save
         */
        const val SS_PERMISSION_DELEGATE_BUNDLE = "SS_PERMISSION_DELEGATE_BUNDLE"
        /**
         * state save
         */
        const val SS_REQUEST_IN_PROGRESS = "SS_REQUEST_IN_PROGRESS"
    }

    /**
     * Вызов callback
     */
    val callback: (Boolean) -> Unit

    /**
     * Контекст текущего окна
     */
    val activity: Activity

    /**
     * Сообщение пользователю, если не запрошены права доступа
     */
    val lightRationalMessage: String

    /**
     * Сообщение пользователю, если права доступа не предоставлены и нужно перейти в настройки
     */
    val hardRationalMessage: String


    /**
     * Набор прав доступа
     */
    lateinit var permissions: List<String>

    /**
     * Запрос запущен
     */
    private var requestInProgress: Boolean = false

    /**
     * Запрос запущен на паузе
     */
    private var requestInProgressOnPause: Boolean = false

    /**
     * Текущее диалоговое окно
     */
    private var lightRationalDialog: AlertDialog? = null

    /**
     * Текущее диалоговое окно
     */
    private var hardRationalDialog: AlertDialog? = null

    /**
     * Опциональная ссылка на фрагмент
     */
    private var fragment: Fragment? = null


    constructor(activity: Activity,
                lightRationalMessage: String,
                hardRationalMessage: String,
                callback: (Boolean) -> Unit) {
        this.activity = activity
        this.lightRationalMessage = lightRationalMessage
        this.hardRationalMessage = hardRationalMessage
        this.callback = callback
    }

    /**
     * requireActivity throws if the fragment is not attached, so build this only after attachment.
     */
    constructor(fragment: Fragment,
                lightRationalMessage: String,
                hardRationalMessage: String,
                callback: (Boolean) -> Unit) : this(fragment.requireActivity(), lightRationalMessage, hardRationalMessage, callback) {
        // Kept so the request goes through the fragment and the result reaches the fragment's
        // callback.
        this.fragment = fragment
    }

    /**
     * Закрыть диалоговое окно
     */
    private fun dismissHardRationaleDialog() {
        hardRationalDialog?.let {
            it.dismiss()
            hardRationalDialog = null
        }
    }

    /**
     * Закрыть диалоговое окно
     */
    private fun dismissLightRationaleDialog() {
        lightRationalDialog?.let {
            it.dismiss()
            lightRationalDialog = null
        }
    }

    /**
     * Запустить окно настроек приложения
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Opens this app's own details page, where the user can grant a permission after a
        // permanent refusal.
        val uri = Uri.parse("package:" + activity.packageName)
        intent.data = uri
        activity.startActivity(intent)
    }

    /**
     * Проверка прав доступа
     */
    fun checkPermissions() {
        // Prevents a second system dialog while one is pending, for example when onResume calls
        // this again.
        if (requestInProgress) return

        // Below API 23 permissions are granted at install time, so success is reported right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionsToRequest = ArrayList<String>()
            val permissionsToExplain = ArrayList<String>()
            val permissionsGranted = ArrayList<String>()

            // Определить, как мы должны обрабатывать каждое разрешение (может потребоваться ли обоснование пользователем)
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted.add(permission)
                } else {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        permissionsToExplain.add(permission)
                    } else {
                        permissionsToRequest.add(permission)
                    }
                }
            }

            // Any permission with no rationale pending triggers a direct request; the rationale
            // dialog only shows when every missing permission needs explaining.
            if (!permissionsToRequest.isEmpty()) {
                // Привилегии не предоставлены, можно запросить их
                requestPermissions(RC_PERMISSION)
            } else if (!permissionsToExplain.isEmpty()) {
                // Запрос содержит разрешения, требующие объяснения
                showLightRationale()
            } else {
                // Разрешения уже были предоставлены
                callback.invoke(true)
            }
        } else {
            // Разрешения уже были предоставлены
            callback.invoke(true)
        }
    }

    /**
     * Запросить права доступа
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestPermissions(code: Int) {
        // Cleared again in onRequestPermissionsResult; saved in saveState so it survives
        // recreation.
        requestInProgress = true

        if (fragment != null) {
            // The whole list is requested, including already granted ones, so results cover every
            // permission.
            fragment!!.requestPermissions(permissions.toTypedArray(), code)
        } else {
            activity.requestPermissions(permissions.toTypedArray(), code)
        }
    }

    /**
     * Показать первое информационное сообщение
     */
    @TargetApi(23)
    private fun showLightRationale() {
        // Only one rationale dialog is visible at a time; a second call while this one is open
        // does nothing.
        dismissHardRationaleDialog()

        if (lightRationalDialog != null) return

        lightRationalDialog = AlertDialog.Builder(activity)
            .setMessage(lightRationalMessage)
            .setPositiveButton(R.string.permission_delegate_continue) { _, _ -> requestPermissions(RC_PERMISSION_AFTER_RATIONALE) }
            .setNegativeButton(R.string.permission_delegate_cancel) { _, _ -> callback.invoke(java.lang.Boolean.FALSE) }
            .setOnDismissListener { dismissLightRationaleDialog() }
            .setCancelable(false)
            .show()
    }

    /**
     * Показать второе информационное сообщение о запрете доступа
     */
    private fun showHardRationale() {
        dismissLightRationaleDialog()

        if (hardRationalDialog != null) return

        hardRationalDialog = AlertDialog.Builder(activity)
            .setMessage(hardRationalMessage)
            .setPositiveButton(R.string.permission_delegate_continue) { _, _ -> openAppSettings() }
            .setNegativeButton(R.string.permission_delegate_cancel) { _, _ -> callback.invoke(java.lang.Boolean.FALSE) }
            .setOnDismissListener { dismissHardRationaleDialog() }
            .setCancelable(false)
            .show()
    }

    /**
     * Вызов из activity
     */
    fun onCreate(savedInstanceState: Bundle?) {
        // Only the request flag is restored; the saved dialog flags are not read here.
        if (savedInstanceState != null) {
            val savedBundle = savedInstanceState.getBundle(SS_PERMISSION_DELEGATE_BUNDLE)
            if (savedBundle != null) {
                requestInProgress = savedBundle.getBoolean(SS_REQUEST_IN_PROGRESS)
            }
        }
    }

    /**
     * Вызов из activity
     */
    fun onPause() {
        // Remembers whether the system dialog paused us, so onResume skips the re-check it would
        // otherwise trigger.
        requestInProgressOnPause = requestInProgress
    }

    /**
     * Вызов из activity
     *
     * @param requestCode  код запроса
     * @param permissions  запрашиваемые права
     * @param grantResults данные о предоставлении прав
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun onRequestPermissionsResult(requestCode: Int,
                                   permissions: List<String>,
                                   grantResults: List<Int>) {
        // Results for other request codes belong to someone else and leave the state untouched.
        if (requestCode != RC_PERMISSION && requestCode != RC_PERMISSION_AFTER_RATIONALE) {
            return
        }

        requestInProgress = false
        val permissionsToRequest = ArrayList<String>()
        val permissionsToExplain = ArrayList<String>()
        val permissionsGranted = ArrayList<String>()

        // A size mismatch, such as an empty result from a cancelled request, is treated as
        // refusal.
        if (grantResults.size == permissions.size) {
            // Разобрать результат по каждому разрешению
            for (i in permissions.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted.add(permissions[i])
                } else {
                    // After the rationale was already shown (RC_PERMISSION_AFTER_RATIONALE), a
                    // denial counts as final, so the user is not asked again in a loop.
                    if (activity.shouldShowRequestPermissionRationale(permissions[i])
                        && requestCode == RC_PERMISSION) {
                        // Пользователь отклонил один или несколько запросов, но может быть запрошен снова
                        permissionsToExplain.add(permissions[i])
                    } else {
                        // Пользователь отказался от всего, и мы не можем просить, пока они сами не разрешат
                        permissionsToRequest.add(permissions[i])
                    }
                }
            }

            // A final refusal takes precedence over one that could still be explained.
            if (!permissionsToRequest.isEmpty()) {
                // они отказались окончательно, предлагаем перейти в настройки
                showHardRationale()
            } else if (!permissionsToExplain.isEmpty()) {
                // разрешения не были предоставлены, но их можно запросить снова с объяснением
                showLightRationale()
            } else {
                // Permissions were granted
                callback.invoke(java.lang.Boolean.TRUE)
            }
        } else {
            // Reports refusal without showing any dialog.
            callback.invoke(java.lang.Boolean.FALSE)
        }
    }

    /**
     * Вызов из activity
     */
    fun onResume() {
        // Returning from the system dialog: the result callback handles it, so the flag is just
        // cleared once.
        if (requestInProgressOnPause) {
            requestInProgressOnPause = false
        } else {
            // Re-checks on each resume, which picks up permissions the user granted in the
            // settings screen.
            checkPermissions()
        }
    }

    /**
     * Вызов из activity
     */
    fun saveState(outState: Bundle) {
        val delegateBundle = Bundle()
        delegateBundle.putBoolean(SS_REQUEST_IN_PROGRESS, requestInProgress)
        // Dialog visibility is stored but not restored in onCreate.
        delegateBundle.putBoolean(SS_LIGHT_RATIONALE_SHOWN, lightRationalDialog != null)
        delegateBundle.putBoolean(SS_HARD_RATIONALE_SHOWN, hardRationalDialog != null)
        outState.putBundle(SS_PERMISSION_DELEGATE_BUNDLE, delegateBundle)
    }
}
