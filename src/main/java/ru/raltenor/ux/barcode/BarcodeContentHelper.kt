/*
 * Checks whether barcode text is an SBP URI and, separately, parses barcode text into a nullable
 * IbPayRub after passing it through BarcodeParser.tryEncodingCharset.
 */
package ru.raltenor.ux.barcode

import ru.raltenor.io.resp.pay.doc.IbPayRub
import ru.raltenor.ux.ib.barcode.BarcodeParser
import ru.raltenor.ux.ib.barcode.BarcodeToIbPayRubParser

@JvmField
val SBP_URI_PATTERN = """^https://qr\.nspk\.ru/.+$""".toRegex()

fun checkSbp(barcode: String) = SBP_URI_PATTERN.matches(barcode)

fun getContent(barcode: String): IbPayRub? {
    return BarcodeToIbPayRubParser()
        .parseBarcode(BarcodeParser.tryEncodingCharset(barcode))
}
