package ru.raltenor.flutterfilepicker

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import ru.raltenor.delegate.FileInfo
import ru.raltenor.delegate.FilePickerDelegate
import ru.raltenor.delegate.FilePickerListener
import ru.raltenor.permissions.FilePermissionDelegate

/**
 * Плагин позволяет выбрать файл для загрузки. Полученный файл отдается клиенту в одном из двух форматов
 *
 * - `File` - файл конвертируется в массив байт в формате Base64
 * - `Uri` - создается уникальная ссылка на файл, по которой к нему можно получить доступ
 */
open class FlutterFilePickerPlugin : MethodChannel.MethodCallHandler,
    FlutterPlugin, PluginRegistry.ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener,
    ActivityAware {

    /**
     * Канал Flutter для коммуникаций
     */
    var channel: MethodChannel? = null

    /**
     * Текущая Activity
     */
    var activity: Activity? = null

    /**
     * Делегат проверки разрешений
     */
    private var permissionDelegate: FilePermissionDelegate? = null

    /**
     * Делегат выбора файла
     */
    private var pickerDelegate: FilePickerDelegate? = null

    /**
     * Привязка плагина к движку Flutter
     */
    private var pluginBinding: FlutterPluginBinding? = null

    /**
     * Жизненный цикл Activity
     */
    private var lifecycle: Lifecycle? = null

    /**
     * Отложенный результат возвращаемый клиенту
     */
    private var pendingResult: MethodChannel.Result? = null

    /**
     * Слушатель выбора файла (пикера)
     */
    private val filePickerListener = object : FilePickerListener {
        // Every callback answers pendingResult once and clears it, since a MethodChannel.Result
        // may be replied to only once.
        override fun onCancel() {
            pendingResult?.error(CANCEL_CODE, null, null)
            pendingResult = null
        }

        override fun onError(errorMessage: String?) {
            pendingResult?.error(PLUGIN_ERROR_CODE, errorMessage, null)
            pendingResult = null
        }

        override fun onFileBase64Ready(fileInfo: FileInfo) {
            pendingResult?.success(mapOf(
                FILE_NAME to fileInfo.fileName,
                FILE_EXTENSION to fileInfo.fileExtension,
                FILE_BASE_64 to fileInfo.base64Representation
            ))
            pendingResult = null
        }

        override fun onFileExtensionError() {
            pendingResult?.error(FILE_EXTENSIONS_ERROR_CODE, FILE_EXTENSIONS_ERROR_DESCRIPTION, null)
            pendingResult = null
        }

        override fun onFileSizeError() {
            pendingResult?.error(BIG_FILE_ERROR_CODE, BIG_FILE_ERROR_DESCRIPTION, null)
            pendingResult = null
        }

        override fun onFileUriReady(fileInfo: FileInfo) {
            pendingResult?.success(mapOf(
                FILE_NAME to fileInfo.fileName,
                FILE_EXTENSION to fileInfo.fileExtension,
                FILE_URI to "${fileInfo.uri}"
            ))
            pendingResult = null
        }
    }

    private val activityLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        // A picker still open when the activity dies would otherwise leave the Dart future
        // unanswered; reply with an error and drop the delegates bound to this activity.
        override fun onDestroy(owner: LifecycleOwner) {
            pendingResult?.error(ACTIVITY_DESTROYED_ERROR_CODE, ACTIVITY_DESTROYED_ERROR_DESCRIPTION, null)
            pendingResult = null
            pickerDelegate = null
            permissionDelegate = null
        }
    }

    /**
     * Параметры выбора файла: список допустимых расширений файлов
     *
     * Параметры передаются из Flutter
     */
    private var fileExtensions: List<String>? = null

    /**
     * Параметры выбора файла: опциональное ограничение на размер файла
     *
     * Параметры передаются из Flutter
     */
    private var maxFileSize: Long? = null

    /**
     * Проверка доступа к файлам. Для работы с файлами требуются соответствующие разрешения.
     */
    private fun checkPermissions(onGranted: () -> Unit) {
        val permissionCallback: (Boolean) -> Unit = {
            if (it) onGranted.invoke()
            else {
                pendingResult?.error(PERMISSION_NOT_GRANTED_ERROR_CODE, PERMISSION_NOT_GRANTED_ERROR_DESCRIPTION, null)
                pendingResult = null
            }
        }
        // FlutterActivity and FlutterFragmentActivity request permissions themselves; any other
        // FragmentActivity hosts Flutter in a fragment, so the fragment must ask.
        when (activity as Activity?) {
            is FlutterActivity -> permissionDelegate = FilePermissionDelegate(activity!!, permissionCallback)
            is FlutterFragmentActivity -> permissionDelegate = FilePermissionDelegate(activity!!, permissionCallback)
            is FragmentActivity -> {
                // Assumes a FlutterFragment is attached; last throws NoSuchElementException when
                // none is found. The newest matching fragment receives the permission request.
                val fragment = (activity as FragmentActivity).supportFragmentManager.fragments.last { it is FlutterFragment }
                permissionDelegate = FilePermissionDelegate(fragment, permissionCallback)
            }
        }
        // Throws if activity matched no branch above, since permissionDelegate is then still null
        // (or left from an earlier call).
        permissionDelegate!!.checkPermissions()
    }

    /**
     * Разрывает связи с Activity
     */
    private fun unbindActivity() {
        // Must be paired with attachToActivity; a second detach without reattach throws on the
        // null lifecycle.
        lifecycle!!.removeObserver(activityLifecycleObserver)
        lifecycle = null
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /**
     * Читает параметры из Flutter
     */
    private fun readArguments(arguments: Map<String, Any?>) {
        // A missing key or a value of another type yields null, meaning no extension filter.
        fileExtensions = arguments[FILE_EXTENSIONS_PARAM] as? List<String>
        val maxFileSizeParsed = arguments[FILE_SIZE_PARAM]
        // Dart ints arrive as Int or Long depending on size; any other value, including absence,
        // means no size limit.
        when (maxFileSizeParsed) {
            is Int -> maxFileSize = maxFileSizeParsed.toLong()
            is Long -> maxFileSize = maxFileSizeParsed
            else -> maxFileSize = null
        }
    }

    /**
     * Привязывает плагин к Activity
     */
    private fun attachToActivity(messenger: BinaryMessenger, binding: ActivityPluginBinding) {
        // The channel is created per activity attachment, not per engine, so calls arriving while
        // detached find no handler.
        channel = MethodChannel(messenger, METHOD_CHANNEL_NAME)
        channel!!.setMethodCallHandler(this)
        activity = binding.activity
        binding.addRequestPermissionsResultListener(this)
        binding.addActivityResultListener(this)
        // Lets the plugin watch the host activity's destruction without needing the activity to be
        // a LifecycleOwner.
        lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        lifecycle!!.addObserver(activityLifecycleObserver)
        pickerDelegate = FilePickerDelegate(activity!!, filePickerListener)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Assumes attachment has happened; a result delivered after onDestroy cleared
        // pickerDelegate throws here.
        return pickerDelegate!!.onPickResult(requestCode, resultCode, data)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Relies on onAttachedToEngine having run first to provide the messenger.
        attachToActivity(pluginBinding!!.binaryMessenger, binding)
    }

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        this.pluginBinding = binding
    }

    override fun onDetachedFromActivity() {
        unbindActivity()
    }

    /**
     * Configuration change is treated as a full detach; onReattachedToActivityForConfigChanges
     * rebuilds channel, observer and picker delegate.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        this.onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        this.pluginBinding = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (activity != null) {
            // Arguments must be a map; a call with no arguments fails this cast and throws.
            readArguments(call.arguments as Map<String, Any?>)
            when (call.method) {
                CHOOSE_FILE_URI_METHOD_NAME -> {
                    // A second call before the first finishes replaces pendingResult, so the
                    // earlier caller never gets a reply.
                    pendingResult = result
                    checkPermissions {
                        pickerDelegate?.pickFile(false, fileExtensions, maxFileSize)
                    }
                }

                CHOOSE_FILE_BASE64_METHOD_NAME -> {
                    pendingResult = result
                    checkPermissions {
                        pickerDelegate?.pickFile(true, fileExtensions, maxFileSize)
                    }
                }

                else -> {
                    // Arguments were already read above, so an unknown method still updates the
                    // stored file parameters.
                    result.error(METHOD_NOT_IMPLEMENTED_ERROR_CODE, "Method ${call.method} is not implemented in platform", null)
                }
            }
        } else result.error(LIFECYCLE_ERROR_CODE, LIFECYCLE_ERROR_DESCRIPTION, null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Always claims the result, even for request codes not issued by this plugin.
        permissionDelegate?.onRequestPermissionsResult(requestCode, permissions.toList(), grantResults.toList())
        return true
    }
}

/**
 * Канал для общения с клиентской частью
 */
const val METHOD_CHANNEL_NAME = "flutter_file_picker"

/**
 * Метод выбора файла с получением uri
 */
const val CHOOSE_FILE_URI_METHOD_NAME = "choose_file_uri"

/**
 * Метод выбора файла с возвращением base64
 */
const val CHOOSE_FILE_BASE64_METHOD_NAME = "choose_file_64"

/**
 * Название параметра с расширениями файлов в запросе
 */
const val FILE_EXTENSIONS_PARAM = "file_types"

/**
 * Название параметра с максимальным размером файла в запросе
 */
const val FILE_SIZE_PARAM = "file_size_param"

/**
 * Данные ответа - код ошибки, когда метод вызова не имплементируется
 */
const val METHOD_NOT_IMPLEMENTED_ERROR_CODE = "0"

/**
 * Данные ответа - код ошибки, когда плагин еще не привязан к Activity
 */
const val LIFECYCLE_ERROR_CODE = "-1"

/**
 * Данные ответа - описание ошибки, когда плагин еще не привязан к Activity
 */
const val LIFECYCLE_ERROR_DESCRIPTION = "Coroutine scope is not started yet"

/**
 * Данные ответа - код ошибки, когда жизненный цикл вызвавшей Activity был прерван до возвращения результата
 */
const val ACTIVITY_DESTROYED_ERROR_CODE = "-2"

/**
 * Данные ответа - описание ошибки, когда жизненный цикл вызвавшей Activity был прерван до возвращения результата
 */
const val ACTIVITY_DESTROYED_ERROR_DESCRIPTION = "Activity was destroyed before result was received"

/**
 * Данные ответа - код ошибки, когда разрешения на файлы не были получены
 */
const val PERMISSION_NOT_GRANTED_ERROR_CODE = "-3"

/**
 * Данные ответа - описание ошибки, когда разрешения на файлы не были получены
 */
const val PERMISSION_NOT_GRANTED_ERROR_DESCRIPTION = "The permission for files access was not granted"

/**
 * Данные ответа - код ошибки из плагина
 */
const val PLUGIN_ERROR_CODE = "-5"

/**
 * Данные ответа - код остановки загрузки пользователем в пикере
 */
const val CANCEL_CODE = "-6"

/**
 * Данные ответа - код ошибки из плагина, когда размер файла больше установленного лимита
 */
const val BIG_FILE_ERROR_CODE = "-7"

/**
 * Данные ответа - описание ошибки из плагина, когда размер файла больше установленного лимита
 */
const val BIG_FILE_ERROR_DESCRIPTION = "Chosen file is too big"

/**
 * Данные ответа - код ошибки из плагина, когда тип файла не разрешен к загрузке
 */
const val FILE_EXTENSIONS_ERROR_CODE = "-8"

/**
 * Данные ответа - описание ошибки из плагина, когда тип файла не разрешен к загрузке
 */
const val FILE_EXTENSIONS_ERROR_DESCRIPTION = "File type error description"

/**
 * Данные ответа - Поле названия файла в ответе
 */
const val FILE_NAME = "name"

/**
 * Данные ответа - Поле расширения файла в ответе
 */
const val FILE_EXTENSION = "file_extension"

/**
 * Данные ответа - Поле c файлом, представленным в виде массива байт в формате Base64, в ответе
 */
const val FILE_BASE_64 = "base_64"

/**
 * Данные ответа - Поле c URI файла в ответе
 */
const val FILE_URI = "uri"
