/*
 * getStatus requires a non-null status that matches a QrCheckStatus name, ignoring case. Otherwise
 * it throws.
 */
package ru.raltenor.io.resp.pay;

import java.util.Locale;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class QrCheck extends ResponseErrorCodeHolder
{
	public String status;

	public String type;
	
	public QrCheckStatus getStatus() {
		return QrCheckStatus.valueOf(status.toUpperCase(Locale.ROOT));
	}
}
