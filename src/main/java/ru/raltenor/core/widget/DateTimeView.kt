/*
 * A TextView that labels a date as R.string.segodnya or R.string.vchera when it is today or
 * yesterday, and otherwise uses the full formatAsDMMMMYYYY form; setDate and setTime each replace
 * whatever text the other set.
 */
package ru.raltenor.core.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.util.Date
import ru.raltenor.core.R
import ru.raltenor.core.extension.formatAsDMMMMYYYY
import ru.raltenor.core.extension.getTimeString
import ru.raltenor.core.extension.isToday
import ru.raltenor.core.extension.isYesterday

class DateTimeView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TextView(context, attrs, defStyleAttr) {

    /**
     * Today is checked before yesterday; any other date, past or future, gets the full format.
     */
    private fun formatRelativeDate(d: Date): String {
        return when {
            d.isToday() -> resources.getString(R.string.segodnya)
            d.isYesterday() -> resources.getString(R.string.vchera)
            else -> d.formatAsDMMMMYYYY()
        }
    }

    fun setDate(d: Date) {
        text = formatRelativeDate(d)
    }

    fun setTime(d: Date) {
        text = d.getTimeString()
    }
}
