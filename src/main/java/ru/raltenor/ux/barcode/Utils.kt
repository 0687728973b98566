/*
 * Converts camera frames into bitmaps cropped to the central scanning area. Frame.toBitmap
 * dispatches on the frame's data class, and other data classes give null. NV21 byte arrays and
 * Image planes are both compressed to JPEG through YuvImage and then decoded. Each intermediate
 * bitmap is recycled once its successor exists. For byte arrays crop performs the 90° rotation,
 * while Image data is rotated during conversion and then cropped unrotated.
 */
package ru.raltenor.ux.barcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image

import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.size.Size

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Keeps the middle 1 - 2*marginFraction of the width; in portrait the height equals that width and
 * is centred, otherwise the height is trimmed by the same fraction. Example: 1080x1920 gives x =
 * 108, width 864, y = 528, height 864.
 */
fun Bitmap.crop(rotation: Float = 0F, marginFraction: Double = 0.1): Bitmap {
    var finalObjectBitmap = if (rotation != 0F) this.rotate(rotation) else this

    val horizontalMargin = (finalObjectBitmap.width * marginFraction).toInt()
    val width = (finalObjectBitmap.width - finalObjectBitmap.width * 2 * marginFraction).toInt()
    val verticalMargin: Int
    val height: Int
    if (finalObjectBitmap.height > finalObjectBitmap.width) { //портрет
        verticalMargin = (finalObjectBitmap.height - width) / 2
        height = width
    } else {
        verticalMargin = (finalObjectBitmap.height * marginFraction).toInt()
        height =
            (finalObjectBitmap.height - finalObjectBitmap.height * 2 * marginFraction).toInt()
    }

    val cropped = Bitmap.createBitmap(
        finalObjectBitmap,
        horizontalMargin,
        verticalMargin,
        width,
        height
    )

    // Only the rotated copy is recycled here; the receiver stays with the caller, which recycles
    // it itself.
    if (rotation != 0F) finalObjectBitmap.recycle()

    return cropped
}

fun Bitmap.rotate(rotation: Float = 0F): Bitmap {
    val mat = Matrix()
    mat.postRotate(rotation)
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, mat, true)
}

fun Frame.toBitmap(needRotation: Boolean): Bitmap? {
    val rotation = if (needRotation) 90F else 0F
    return when (dataClass) {
        ByteArray::class.java -> {
            val bitmap: Bitmap = getData<ByteArray>().toBitmap(size)
            val cropped = bitmap.crop(rotation)
            bitmap.recycle()
            cropped
        }
        Image::class.java -> getData<Image>().toBitmap(rotation)?.let {
            val cropped = it.crop()
            it.recycle()
            cropped
        }
        else -> return null
    }
}

fun ByteArray.toBitmap(size: Size): Bitmap {
    val yuvImage = YuvImage(this, ImageFormat.NV21, size.width, size.height, null)
    val outputStream = ByteArrayOutputStream()
    // Quality 100 keeps JPEG loss to a minimum before the bytes are decoded back into a bitmap.
    yuvImage.compressToJpeg(Rect(0, 0, size.width, size.height), 100, outputStream)
    val imageBytes = outputStream.toByteArray()
    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
}

/**
 * Nullable because BitmapFactory.decodeByteArray returns null when the bytes cannot be decoded.
 */
fun Image.toBitmap(rotationDegrees: Float = 0F): Bitmap? {
    // Larger than the 1.5 bytes per pixel NV21 needs, so the bytes after the written data stay
    // zero.
    val bytes = ByteBuffer.allocate(height * width * 2)

    val y = planes[0].buffer
    val cb = planes[1].buffer
    val cr = planes[2].buffer

    // Planes are read through their row and pixel strides and written as NV21: the Y plane,
    // then interleaved Cr, Cb samples.
    for (row in 0 until height) for (col in 0 until width)
        bytes.put(y.get(row * planes[0].rowStride + col * planes[0].pixelStride))
    // Chroma is subsampled 2x2, so a quarter-size grid is read from each of the Cr and Cb planes.
    for (row in 0 until height / 2) for (col in 0 until width / 2) {
        bytes.put(cr.get(row * planes[2].rowStride + col * planes[2].pixelStride))
        bytes.put(cb.get(row * planes[1].rowStride + col * planes[1].pixelStride))
    }

    val yuvImage = YuvImage(bytes.array(), ImageFormat.NV21, width, height, null)
    val outputStream = ByteArrayOutputStream()
    yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, outputStream)

    val imageBytes = outputStream.toByteArray()
    var bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

    if (rotationDegrees != 0F) {
        val matrix = Matrix()
        matrix.postRotate(rotationDegrees)
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)
        bitmap =
            Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
    }

    return bitmap
}
