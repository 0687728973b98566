package ru.raltenor.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Поле ввода российского мобильного телефона в виде "+7 900 123-45-67" (16 знаков).
 * getRawText отдаёт 10 цифр номера без кода страны.
 */
class PhoneEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Set by the caller; null while the TextView constructor sets the initial text.
     */
    private var onSelectPhoneListener: OnSelectPhoneListener? = null

    /**
     * True while the field rewrites its own text, so the rewrite is not formatted again.
     */
    private var formatting = false

    init {
        // Added first, so the watchers of callers see the formatted text in afterTextChanged.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                val formatted = format(typedDigits(s))
                if (formatted == s.toString()) return
                val digitsBeforeCursor = digitsBefore(s, selectionEnd)
                formatting = true
                try {
                    s.replace(0, s.length, formatted)
                } finally {
                    formatting = false
                }
                setSelection(positionAfterDigits(formatted, digitsBeforeCursor))
            }
        })
    }

    fun setOnSelectPhoneListener(listener: OnSelectPhoneListener?) {
        onSelectPhoneListener = listener
    }

    /**
     * The 10 digits typed after "+7" (fewer while the number is incomplete).
     */
    fun getRawText(): String = typedDigits(text ?: "")

    /**
     * Takes a phone in any usual form ("+7 (900) 123-45-67", "89001234567", "79001234567",
     * "0079001234567", "9001234567") and shows it formatted. A non-empty phone that is not a
     * Russian 10-digit number is not set: the listener's onError is called instead.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text.isNullOrEmpty() || text.startsWith(PREFIX) || formatting) {
            // The field's own text (restored state, or the constructor's initial text) is taken
            // as it is; the formatter keeps it in shape.
            super.setText(text, type)
            return
        }
        val digits = text.filter { it.isDigit() }.toString()
        if (digits.isEmpty()) {
            super.setText("", type)
            return
        }
        val national = nationalNumber(digits)
        if (national == null) {
            onSelectPhoneListener?.onError()
            return
        }
        super.setText(format(national), type)
    }

    companion object {
        const val PREFIX = "+7"
        const val NUMBER_LENGTH = 10

        /**
         * The 10 digits of a Russian number given with or without its country code, or null.
         */
        fun nationalNumber(digits: String): String? = when {
            digits.length == NUMBER_LENGTH -> digits
            digits.length == NUMBER_LENGTH + 1 && (digits[0] == '7' || digits[0] == '8') -> digits.substring(1)
            digits.length == NUMBER_LENGTH + 3 && digits.startsWith("007") -> digits.substring(3)
            else -> null
        }

        /**
         * Digits the user typed after the "+7" prefix, at most 10. Text without the prefix (the
         * first key typed into an empty field, a paste) is read as a whole.
         */
        fun typedDigits(s: CharSequence): String {
            val body = if (s.startsWith(PREFIX)) s.subSequence(PREFIX.length, s.length) else s
            val digits = body.filter { it.isDigit() }.toString()
            if (!s.startsWith(PREFIX)) {
                nationalNumber(digits)?.let { return it }
            }
            return digits.take(NUMBER_LENGTH)
        }

        /**
         * "+7 900 123-45-67"; empty for no digits, so the hint shows.
         */
        fun format(digits: String): String {
            if (digits.isEmpty()) return ""
            val sb = StringBuilder(PREFIX).append(' ')
            digits.forEachIndexed { i, c ->
                when (i) {
                    3 -> sb.append(' ')
                    6, 8 -> sb.append('-')
                }
                sb.append(c)
            }
            return sb.toString()
        }

        private fun digitsBefore(s: CharSequence, cursor: Int): Int {
            if (cursor < 0 || !s.startsWith(PREFIX)) return Int.MAX_VALUE
            val end = minOf(cursor, s.length)
            if (end <= PREFIX.length) return 0
            return s.subSequence(PREFIX.length, end).count { it.isDigit() }
        }

        private fun positionAfterDigits(formatted: String, digits: Int): Int {
            if (digits == Int.MAX_VALUE) return formatted.length
            var seen = 0
            for (i in PREFIX.length until formatted.length) {
                if (seen == digits) return if (digits == 0) minOf(PREFIX.length + 1, formatted.length) else i
                if (formatted[i].isDigit()) seen++
            }
            return formatted.length
        }
    }
}
