package ru.raltenor.utils.project

import java.util.regex.Pattern

object CardUtils {
    @JvmField
    val PATTERN_NUMBER_OF_CARD = Pattern.compile(".{4}\\s?.{4}\\s?.{4}\\s?.{4}")
    const val CARD_NUMBER_STRING_LENGTH = 16
    private const val PREFIX_MASTERCARD = "5"
    private const val PREFIX_MAESTRO = "6"
    private const val PREFIX_VISA = "4"
    private const val PREFIX_MIR = "220"
    private const val START_MASK_INDEX = 6
    private const val END_MASK_INDEX = 11

    /**
     * Формирует номер карты с пробелом между 4 цифрами и заменой звездочек
     * в номере на символ starReplaceCharacter.
     *
     * @param  number номер карты
     * @param starReplaceCharacter символ, которым требуется заменить
     *                             звездочки в номере карты
     * @return строку с номером карты
     */
    @JvmOverloads
    @JvmStatic
    fun formatNumberOfCard(number: String, starReplaceCharacter: Char? = null): String {
        // Only spaces are removed, so other separators make the length check fail and the input
        // comes back unchanged apart from spaces.
        var pan = number
        if (pan.contains(" ")) {
            pan = pan.replace(" ".toRegex(), "")
        }
        return if ((pan.length == CARD_NUMBER_STRING_LENGTH) && (PATTERN_NUMBER_OF_CARD.matcher(pan).find())) {
            if (starReplaceCharacter != null)
                // Spaces go in from the right end first, so earlier insert positions stay valid:
                // "1234567890123456" becomes "1234 5678 9012 3456".
                StringBuffer(pan)
                    .replace(CARD_NUMBER_STRING_LENGTH - 4, CARD_NUMBER_STRING_LENGTH - 4, " ")
                    .replace(CARD_NUMBER_STRING_LENGTH - 8, CARD_NUMBER_STRING_LENGTH - 8, " ")
                    .replace(CARD_NUMBER_STRING_LENGTH - 12, CARD_NUMBER_STRING_LENGTH - 12, " ")
                    .toString().replace('*', starReplaceCharacter)
            else StringBuffer(pan)
                .replace(CARD_NUMBER_STRING_LENGTH - 4, CARD_NUMBER_STRING_LENGTH - 4, " ")
                .replace(CARD_NUMBER_STRING_LENGTH - 8, CARD_NUMBER_STRING_LENGTH - 8, " ")
                .replace(CARD_NUMBER_STRING_LENGTH - 12, CARD_NUMBER_STRING_LENGTH - 12, " ")
                .toString();
        } else {
            // Input that is not 16 characters is returned with its spaces removed but otherwise
            // unformatted.
            pan;
        }
    }

    /**
     * Формирует номер карты с пробелом между 4 цифрами.
     *
     * @param  number  буфер, в котором содержится номер карты
     */
    @JvmOverloads
    @JvmStatic
    fun formatNumberOfCard(number: StringBuffer, starReplaceCharacter: Char? = null) {
        // Every character except digits and '*' is removed in place; the index advances only when
        // nothing was removed.
        var index = 0
        while (index < number.length) {
            val ch = number[index]
            if (!Character.isDigit(ch) && ch != '*') {
                number.replace(index, index + 1, "")
            }else{
                index ++
            }
        }
        // The buffer is edited in place; when it does not end up with 16 characters it stays
        // stripped but without spaces.
        if ((number.length == CARD_NUMBER_STRING_LENGTH) && (PATTERN_NUMBER_OF_CARD.matcher(number).find())) {
            number.replace(CARD_NUMBER_STRING_LENGTH - 4, CARD_NUMBER_STRING_LENGTH - 4, " ")
            number.replace(CARD_NUMBER_STRING_LENGTH - 8, CARD_NUMBER_STRING_LENGTH - 8, " ")
            number.replace(CARD_NUMBER_STRING_LENGTH - 12, CARD_NUMBER_STRING_LENGTH - 12, " ")
            if (starReplaceCharacter != null) {
                for (i in number.indices) {
                    // Stars are replaced only after the spaces are added, so the space positions
                    // do not change.
                    if ('*' == number[i]) number.setCharAt(i, starReplaceCharacter)
                }
            }
        }
    }

    /**
     * Проверяет, MasterCard ли карта
     *
     * @return true - если карта MasterCard иначе возвращаетcя false.
     */
    @JvmStatic
    fun isMasterCard(cardNumber: String): Boolean {
        // A leading 6 also counts as MasterCard here, so the result is true for a Maestro prefix
        // too.
        return cardNumber.startsWith(PREFIX_MASTERCARD) ||
            cardNumber.startsWith(PREFIX_MAESTRO)
    }

    /**
     * Проверяет, Visa ли карта
     *
     * @return true - если карта Visa, иначе возвращаетcя false.
     */
    @JvmStatic
    fun isVisa(cardNumber: String): Boolean {
        return cardNumber.startsWith(PREFIX_VISA)
    }

    /**
     * Проверяет, Мир ли карта
     *
     * @return true - если карта Мир, иначе возвращаетcя false.
     */
    @JvmStatic
    fun isMir(cardNumber: String): Boolean {
        return cardNumber.startsWith(PREFIX_MIR)
    }

    /**
     * Маскирует номер карты вида xxxx xxxx xxxx xxxx как 1234 56** **** 3456
     * @param number номер банковской карты
     * @return замаскированную строку номера карты
     */
    @JvmStatic
    fun maskedFormatNumberOfCard(number: String): String {
        var hiddenString = ""
        // Positions 6..11 of the space-free number become '*', e.g. "1234567890123456" gives
        // "123456******3456" and then "1234 56** **** 3456".
        number.replace(" ", "").toCharArray().forEachIndexed { index, c: Char ->
            hiddenString += if ((index >= START_MASK_INDEX) && (index <= END_MASK_INDEX)) '*' else c
        }
        // A number that is not 16 characters is returned masked but without spaces.
        return formatNumberOfCard(hiddenString)
    }
}
