/*
 * Scanning result that carries a single result string.
 */
package ru.raltenor.ux.barcode

class Success(val result: String) : BarcodeScanningResult()
