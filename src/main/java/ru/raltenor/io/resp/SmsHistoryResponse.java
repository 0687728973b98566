package ru.raltenor.io.resp;

import ru.raltenor.io.resp.pay.doc.Sms;

/*
 * Ответ на запрос на историю смс
 */

public class SmsHistoryResponse extends ErrorCodeHolder {

	/**
	 * SMS history; the array may be null.
	 */
	public static final long serialVersionUID = 1L;

	public Sms[] sms;

}
