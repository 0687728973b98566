/*
 * Picked file's URI or Base64 content, with name and extension.
 */
package ru.raltenor.delegate

import android.net.Uri

data class FileInfo(val uri: Uri?, val fileName: String?, val fileExtension:String?, val base64Representation: String?)
