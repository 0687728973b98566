/*
 * Scanning result that carries no data, unlike Success.
 */
package ru.raltenor.ux.barcode

class Close : BarcodeScanningResult()
