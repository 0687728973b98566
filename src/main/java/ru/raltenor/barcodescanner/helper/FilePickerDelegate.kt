package ru.raltenor.barcodescanner.helper

import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import ru.raltenor.R
import ru.raltenor.delegate.FileInfo

/**
 * Opens the system picker for an image and hands the picked file to the listener.
 * Must be created before the activity is started (in onCreate), since it registers for the
 * activity result.
 */
class FilePickerDelegate(
    private val activity: ComponentActivity,
    private val listener: FilePickerListener
) {

    private val launcher: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onPickResult(uri)
        }

    /**
     * Вызов системного окна выбора изображения
     */
    fun pickFile() {
        launcher.launch(IMAGE_MIME_TYPE)
    }

    /**
     * A null uri means the user left the picker without a choice. The listener's suspending
     * callback runs in the activity's lifecycle scope, so it ends with the activity.
     */
    private fun onPickResult(uri: Uri?) {
        if (uri == null) {
            listener.onCancel()
            return
        }
        activity.lifecycleScope.launch {
            try {
                val fileName = DocumentFile.fromSingleUri(activity.applicationContext, uri)?.name
                val posDot = fileName?.lastIndexOf(".")?.plus(1) ?: 0
                val ext = if (fileName != null && posDot > 0 && fileName.length > posDot) {
                    fileName.substring(posDot)
                } else {
                    null
                }
                listener.onFileUriReady(FileInfo(uri, fileName, ext, null))
            } catch (ex: Exception) {
                listener.onError(ex.localizedMessage ?: activity.getString(R.string.file_error))
            }
        }
    }

    companion object {
        const val IMAGE_MIME_TYPE = "image/*"
    }
}
