/*
 * Declares a BarcodeScanningResult subclass that adds no members or state.
 */
package ru.raltenor.ux.barcode

class BackPressed : BarcodeScanningResult()
