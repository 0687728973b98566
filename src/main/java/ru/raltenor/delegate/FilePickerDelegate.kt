/*
 * Opens the system document picker and turns the chosen document into either a copy in the app
 * cache, reported as a file URI, or a Base64 string held in memory. pickFile stores the extension
 * and size filters and chooses a request code. The host must pass its activity result to
 * onPickResult, which uses that code to call getFileUriInfo or getBase64Info. Both run on the IO
 * dispatcher in the activity's lifecycleScope. They read the display name, derive the extension,
 * apply the filters, do the work, and switch to Main to report one outcome to the listener.
 */
package ru.raltenor.delegate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Base64OutputStream

import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterFragmentActivity

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.raltenor.flutterfilepicker.R

/**
 * Request codes passed by pickFile to startActivityForResult and matched again in onPickResult;
 * 201 leads to a cached file URI and 202 to Base64 content.
 */
const val PICK_URI_REQUEST_CODE = 201
const val PICK_BASE64_REQUEST_CODE = 202

class FilePickerDelegate(private val activity: Activity, private val listener: FilePickerListener) {
    // Список расширения файлов
    var fileExtensions: List<String>? = null
    // Ограничение размера файла
    var maxFilesSize: Long? = null

    /**
     * Кодирование файла в base64 строку
     */
    @Throws(IOException::class)
    private fun encodeToBase64(uri: Uri): String {
        // use closes the provider stream even when copying throws; if openInputStream yields null,
        // the copy is skipped.
        activity.contentResolver.openInputStream(uri).use { inputStream ->
            ByteArrayOutputStream().use { byteStream ->
                Base64OutputStream(byteStream, Base64.DEFAULT).use { base64Stream ->
                    inputStream?.copyTo(base64Stream)
                    // Closing the Base64 stream writes its last partial group and padding, so
                    // reading byteStream before this would drop the tail; Base64.DEFAULT also
                    // breaks the output into lines of 76 characters.
                    base64Stream.close()
                    return byteStream.toString()
                }
            }
        }
    }

    /**
     * Сохранение файла в кэш директорию
     */
    @Throws(IOException::class)
    private fun copyToCacheFile(uri: Uri, fileName: String): Uri {
        // Both paths are made canonical so that '..' and symlinks are resolved before the prefix
        // test: a name like '../x' resolves outside cacheDir and is rejected.
        val cacheDir = activity.cacheDir.canonicalFile
        val newFile = File("${cacheDir.path}${File.separator}$fileName").canonicalFile
        // Appending the separator keeps a sibling directory such as 'cache2' from passing the
        // prefix test against 'cache'.
        if (!newFile.path.startsWith(cacheDir.path + File.separator)) {
            throw IOException("Invalid file name: $fileName")
        }
        // A copy with the same name from an earlier pick is replaced by the new content.
        if (newFile.exists()) {
            newFile.delete()
        }
        BufferedInputStream(activity.contentResolver.openInputStream(uri)).use { bis ->
            BufferedOutputStream(FileOutputStream(newFile)).use { bos ->
                val buf = ByteArray(1024)
                // read returns -1 at end of stream; each write uses readCount because the last
                // read may fill only part of the 1024-byte buffer.
                var readCount = bis.read(buf)
                while (readCount != -1) {
                    bos.write(buf, 0, readCount)
                    readCount = bis.read(buf)
                }
            }
        }
        return Uri.fromFile(newFile)
    }

    /**
     * Перекодировка файла в base64 и возврат результата в обработчик [FileInfo].
     *
     * Кодирование в base64 производится в фоновом потоке корутины,
     * результат возвращается в ui поток.
     */
    private fun getBase64Info(uri: Uri) {
        (activity as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // The coroutine is bound to the activity's lifecycleScope, so destroying the activity
            // cancels unfinished work; the cast above throws on the caller's thread, before
            // launch, if the activity is not a LifecycleOwner.
            try {
                val f = DocumentFile.fromSingleUri(activity.applicationContext, uri)
                val fileName = f?.name
                // Without a display name there is neither an extension nor a file name, so the
                // flow stops with file_name_error.
                if (f == null || fileName == null) {
                    withContext(Dispatchers.Main) {
                        listener.onError(activity.getString(R.string.file_name_error))
                    }
                    return@launch
                }

                // Examples: 'report.pdf' gives posDot 7 and 'pdf'; 'README' gives posDot 0 and
                // null; 'archive.' gives posDot 8, which equals the length, so null; '.bashrc'
                // gives 'bashrc'.
                val posDot: Int = fileName.lastIndexOf(".") + 1
                val ext = if (posDot > 0 && fileName.length > posDot) {
                    fileName.substring(posDot)
                } else {
                    null
                }

                // The filters are read when the coroutine runs, so they hold the values from the
                // latest pickFile call. Matching is exact and case-sensitive: with the list
                // ["pdf"], 'A.PDF' is refused. Once a list is set, a file without an extension is
                // always refused.
                fileExtensions?.apply {
                    if (ext == null || !contains(ext)) {
                        withContext(Dispatchers.Main) {
                            listener.onFileExtensionError()
                        }
                        // cancel() only marks the coroutine as cancelled and does not stop it,
                        // so the return below ends the work before the file is encoded.
                        cancel()
                        return@launch
                    }
                }

                // Only sizes strictly greater than the limit fail; a file of exactly maxFilesSize
                // bytes passes.
                maxFilesSize?.let {
                    if (f.length() > it) {
                        withContext(Dispatchers.Main) {
                            listener.onFileSizeError()
                        }
                        cancel()
                        return@launch
                    }
                }

                // The file is read only after both filters pass, so a rejected file is never read.
                val base64Content = encodeToBase64(uri)
                withContext(Dispatchers.Main) {
                    listener.onFileBase64Ready(FileInfo(null, fileName, ext, base64Content))
                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    listener.onError(ex.localizedMessage)
                }
            }
        }
    }

    /**
     * Сохранение файла в кэш директорию и возврат результата в обработчик [FileInfo].
     *
     * Сохранение в кэш производится в фоновом потоке корутины,
     * результат возвращается в ui поток.
     */
    private fun getFileUriInfo(uri: Uri) {
        (activity as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
            // Follows the same name, extension and filter steps as getBase64Info; only the final
            // action differs.
            try {
                val f = DocumentFile.fromSingleUri(activity.applicationContext, uri)
                val fileName = f?.name
                if (f == null || fileName == null) {
                    withContext(Dispatchers.Main) {
                        listener.onError(activity.getString(R.string.file_name_error))
                    }
                    return@launch
                }

                val posDot: Int = fileName.lastIndexOf(".") + 1
                val ext = if (posDot > 0 && fileName.length > posDot) {
                    fileName.substring(posDot)
                } else {
                    null
                }

                fileExtensions?.apply {
                    if (ext == null || !contains(ext)) {
                        withContext(Dispatchers.Main) {
                            listener.onFileExtensionError()
                        }
                        // cancel() only marks the coroutine as cancelled and does not return, so
                        // the return below ends the work before the file is copied.
                        cancel()
                        return@launch
                    }
                }

                maxFilesSize?.let {
                    if (f.length() > it) {
                        withContext(Dispatchers.Main) {
                            listener.onFileSizeError()
                        }
                        cancel()
                        return@launch
                    }
                }

                // An IOException for a name that escapes the cache directory, or a failed copy,
                // goes to the catch below and ends in onError.
                val cacheUri = copyToCacheFile(uri, fileName)
                withContext(Dispatchers.Main) {
                    // base64Representation stays null in this mode, just as uri stays null in the
                    // Base64 mode.
                    listener.onFileUriReady(FileInfo(cacheUri, fileName, ext, null))
                }
            } catch (ex: Exception) {
                withContext(Dispatchers.Main) {
                    listener.onError(ex.localizedMessage)
                }
            }
        }
    }

    /**
     * Обработка результата выбора файла
     */
    fun onPickResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Проверка на отмену
        if (resultCode == Activity.RESULT_CANCELED) {
            // Cancellation is checked before the request code, so RESULT_CANCELED with any code
            // calls onCancel and returns false.
            listener.onCancel()
            return false
        }

        // Проверка на кодирование в base64
        if (requestCode == PICK_BASE64_REQUEST_CODE) {
            // Any result other than OK, or a missing Intent, counts as an error.
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.onError(activity.getString(R.string.file_error))
            } else {
                // getBase64Info returns Unit, so the elvis branch runs only when the Intent
                // carries no URI.
                data.data?.let {
                    getBase64Info(it)
                } ?: listener.onError(activity.getString(R.string.file_error))
            }
            // true means this code was handled, whether it ended in a started job or in an error.
            return true
        }

        // Проверка стандартного результата
        if (requestCode == PICK_URI_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.onError(activity.getString(R.string.file_error))
            } else {
                data.data?.let {
                    getFileUriInfo(it)
                } ?: listener.onError(activity.getString(R.string.file_error))
            }
            return true
        }

        // Other request codes are left for other handlers.
        return false
    }

    /**
     * Вызов системного окна выбора файла
     */
    fun pickFile(
        needBase64Conversion: Boolean = false,
        fileExtensions: List<String>? = null,
        maxFileSize: Long? = null,
    ) {
        // A null value for either filter turns that check off; the values stay in the fields until
        // the next pickFile call.
        this.fileExtensions = fileExtensions
        this.maxFilesSize = maxFileSize

        // The picker offers every MIME type that can be opened as a stream; the extension filter
        // applies only after a choice is made.
        val intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        // 202 - с кодированием в base64, 201 - стандартный выбор
        val requestCode = if (needBase64Conversion) PICK_BASE64_REQUEST_CODE else PICK_URI_REQUEST_CODE
        // FlutterFragmentActivity is itself a FragmentActivity, so its branch must come before the
        // generic one. For any other Activity type nothing is launched and no listener method is
        // called.
        when (val currentActivity: Activity = activity) {
            is FlutterActivity -> currentActivity.startActivityForResult(intent, requestCode)
            is FlutterFragmentActivity -> currentActivity.startActivityForResult(intent, requestCode)
            is FragmentActivity -> {
                // Starting from the last FlutterFragment sends the result to that fragment rather
                // than to the activity; last throws NoSuchElementException when no FlutterFragment
                // is attached.
                val fragment =
                    currentActivity.supportFragmentManager.fragments.last {
                        it is FlutterFragment
                    }
                fragment.startActivityForResult(intent, requestCode)
            }
        }
    }
}
