/*
 * Sealed base for scanning outcomes, subclassed here by Close and Success.
 */
package ru.raltenor.ux.barcode

sealed class BarcodeScanningResult
