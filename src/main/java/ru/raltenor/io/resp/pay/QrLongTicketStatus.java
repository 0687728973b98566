/*
 * Values returned by QrInit.getStatus. UNKNOWN also covers a missing or unmatched status.
 */
package ru.raltenor.io.resp.pay;

public enum QrLongTicketStatus {
	ACTIVE, INACTIVE, NONE, UNKNOWN
}
