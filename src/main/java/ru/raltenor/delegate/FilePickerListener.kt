package ru.raltenor.delegate

/**
 * Callbacks for a pick result; size and extension failures have their own methods, separate from
 * onError.
 */
interface FilePickerListener {
    fun onFileUriReady(fileInfo: FileInfo)  // при пике файла по URI
    fun onFileBase64Ready(fileInfo: FileInfo)  // при пике файла в Base64
    fun onFileSizeError()  // если размер файла превышает допустимый
    fun onFileExtensionError() // если формат файла не находится в списке разрешённых
    fun onError(errorMessage: String?)
    fun onCancel()
}
