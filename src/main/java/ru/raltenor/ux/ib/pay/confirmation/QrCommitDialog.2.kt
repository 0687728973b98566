package ru.raltenor.ux.ib.pay.confirmation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/**
 * Size of the QR bitmap in dp, so it is scaled to pixels by screen density first.
 */
const val QR_WIDTH: Int = 128

/**
 * Rounds up, so a fractional density such as 1.5 gives 96 for 64 dp and never yields a smaller
 * size.
 */
fun Int.dpToPx(context: Context): Int {
    return Math.ceil(context.resources.displayMetrics.density.toDouble() * this).toInt()
}

fun generateQr(link: String, context: Context): Bitmap? {
    val sizePx = QR_WIDTH.dpToPx(context)

    var result: BitMatrix
    try {
        result = MultiFormatWriter().encode(
            link,
            BarcodeFormat.QR_CODE,
            sizePx, sizePx, null
        )
    } catch (iae: IllegalArgumentException) {
        // Null tells the caller the link could not be encoded as a QR code.
        return null
    }

    val w: Int = result.width
    val h: Int = result.height
    // Pixels are stored row by row: the pixel at (x, y) sits at y * w + x.
    val pixels = IntArray(w * h)
    for (y in 0 until h) {
        val offset = y * w
        for (x in 0 until w) {
            pixels[offset + x] =
                if (result[x, y]) Color.BLACK else Color.WHITE
        }
    }

    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

    bitmap.setPixels(pixels, 0, sizePx, 0, 0, w, h)

    return bitmap
}
