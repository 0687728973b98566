/*
 * Callbacks a file picker uses to report a ready file, an error or a cancel.
 */
package ru.raltenor.barcodescanner.helper

import ru.raltenor.delegate.FileInfo

interface FilePickerListener {
  suspend fun onFileUriReady(fileInfo: FileInfo)
  fun onError(errorMessage: String?)
  fun onCancel()
}
