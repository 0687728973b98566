/*
 * Draws a translucent dark overlay around a centred scanning window on a custom view. The window
 * is computed lazily on the first draw from the measured size, by insetting a margin and then
 * squaring it when taller than wide. Later size changes do not recompute it because framingRect is
 * only filled while null. Four rectangles then cover the areas above, left of, right of and below
 * the window, leaving the window clear.
 */
package ru.raltenor.ux.barcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class CameraFrame @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?
) : View(context, attrs) {

    //Рамочная зона сканирования
    private var framingRect: Rect? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val overlayColor = "#60000000"
    /**
     * In portrait the window drawn from this fraction matches the region Bitmap.crop keeps with
     * its default margin.
     */
    val marginFraction = 0.1

    /**
     * Example: a 1000x2000 container gives margin min(100, 200) = 100, leaving 800x1800, then a
     * vertical inset of 500 yields the 800x800 square (100, 600)-(900, 1400).
     */
    fun calculateFramingRect(container: Rect?): Rect {
        val framingRect = Rect(container)
        val margin = min(
            framingRect.width() * marginFraction,
            framingRect.height() * marginFraction
        ).toInt()
        framingRect.inset(margin, margin)
        if (framingRect.height() > framingRect.width()) {
            framingRect.inset(0, (framingRect.height() - framingRect.width()) / 2)
        }
        return framingRect
    }

    public override fun onDraw(canvas: Canvas) {
        refreshSizes()

        // Non-null here because refreshSizes has just filled it.
        val frame = framingRect!!
        val width = measuredWidth
        val height = measuredHeight
        paint.color = Color.parseColor(overlayColor)
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        canvas.drawRect(
            0f, frame.top.toFloat(), frame.left.toFloat(), (frame.bottom + 1).toFloat(),
            paint
        )
        canvas.drawRect(
            (frame.right + 1).toFloat(), frame.top.toFloat(), width.toFloat(),
            (frame.bottom + 1).toFloat(),
            paint
        )
        canvas.drawRect(
            0f, (frame.bottom + 1).toFloat(), width.toFloat(), height.toFloat(),
            paint
        )
    }

    fun refreshSizes() {
        if (framingRect == null) {
            framingRect = calculateFramingRect(Rect(0, 0, measuredWidth, measuredHeight))
        }
    }
}
