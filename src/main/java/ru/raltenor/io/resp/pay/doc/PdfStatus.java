/*
 * Three lowercase constants; Enum.valueOf matches only these exact lowercase names.
 */
package ru.raltenor.io.resp.pay.doc;

public enum PdfStatus {
	unavailable, 
	disabled,
	enabled
}
