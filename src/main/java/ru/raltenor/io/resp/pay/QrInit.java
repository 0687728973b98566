/*
 * QR initialisation reply with string codes, a ticket status, a key and a link.
 */
package ru.raltenor.io.resp.pay;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import ru.raltenor.ui.widget.HasDataInterface;

public class QrInit implements Serializable, HasDataInterface {

	public static final long serialVersionUID = 1L;
	
	public String type;
				
	public String responseCode;
	
	public String longTicketStatus;

	public String resultCode;
	
	public String resultMessage;
	
	public String pk;
	
	public String qrLink;
	
	@Override
	public boolean hasData() {
		// One non-empty field, either resultCode or responseCode, is enough.
		return (resultCode != null && !TextUtils.isEmpty(resultCode) 
				|| responseCode != null && !TextUtils.isEmpty(responseCode));
	}

	public static final String RESPONSE_CODE_SUCCESS = "0";
	
	public static final String RESULT_CODE_SUCCESS = "SUCCESS";
	
	/**
	 * Проверка на успешный ответ
	 */
	public boolean isValid() {
		// Needs responseCode "0" and resultCode exactly "SUCCESS". resultCode is read only after
		// responseCode matches, so it must be non-null in that case.
		return RESPONSE_CODE_SUCCESS.equals(responseCode) && resultCode.equals(RESULT_CODE_SUCCESS);
	}
	
	public String getMessage() {
		return resultMessage;
	}

	public QrLongTicketStatus getStatus() {
		try{
			// Locale.ROOT keeps upper-casing independent of locale. A null or unmatched value
			// throws inside the try and returns UNKNOWN.
			return QrLongTicketStatus.valueOf(longTicketStatus.toUpperCase(Locale.ROOT));
		} catch (Exception e) {
			return QrLongTicketStatus.UNKNOWN;
		}
	}

}
