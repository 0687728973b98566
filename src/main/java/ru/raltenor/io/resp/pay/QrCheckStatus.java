/*
 * Values QrCheck.getStatus maps its upper-cased status string onto.
 */
package ru.raltenor.io.resp.pay;

public enum QrCheckStatus {
	CONFIRMED, REJECTED, IN_PROGRESS, UNKNOWN
}
