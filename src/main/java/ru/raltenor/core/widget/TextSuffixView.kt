/*
 * An EditText that paints a suffix just after its text, either a fixed string or a plurals
 * resource chosen by the typed number, both read from XML attributes; the suffix is drawn in
 * onDraw and never becomes part of the text.
 */
package ru.raltenor.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import ru.raltenor.core.R

internal open class TextSuffixView @JvmOverloads constructor(c: Context,
                                       attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatEditText(c, attrs, defStyleAttr) {

    private val paint: TextPaint = TextPaint()

    var suffixStr: String? = null
    var suffixPlural: Int = 0

    init {
        with(context.obtainStyledAttributes(attrs, R.styleable.TextSuffixView, 0, 0)) {
            try {
                suffixStr = getString(R.styleable.TextSuffixView_suffixStr)
                suffixPlural = getResourceId(R.styleable.TextSuffixView_suffixPlural, 0)
            } finally {
                recycle()
            }
        }

        // Color and size are copied only once here, so later text color or size changes don't
        // reach the suffix.
        with(paint) {
            color = currentTextColor
            textSize = this@TextSuffixView.textSize
            textAlign = Paint.Align.LEFT
        }

        // Editor preview
        if (isInEditMode &&
                suffixStr == null && suffixPlural == 0) {
            suffixStr = "дн."
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val textString = text.toString()
        if (TextUtils.isEmpty(textString))
            return

        val textWidth = paint.measureText(textString).toInt()
        // The suffix x is the text width plus the left padding, e.g. "12" measuring 30 px with 16
        // px padding draws at 46.
        val width = textWidth + paddingLeft

        // A fixed string wins; otherwise the count is the text parsed as an integer, or 0 if it
        // doesn't parse, e.g. "5" picks the plurals form for 5.
        val suffix = suffixStr ?: let {
            var count = 0
            try {
                count = Integer.parseInt(textString)
            } catch (ignored: NumberFormatException) {
            }

            resources.getQuantityString(suffixPlural, count)
        }

        with(canvas) {
            drawText(" $suffix",
                    width.toFloat(),
                    baseline.toFloat(),
                    paint)
        }
    }
}
