package ru.raltenor.io.resp.pay;

/**
 * Result of sending the SMS; success and dateSend are null on error.
 */
public class DcViaSmsShowResponse extends BaseShowResponse{

	/** Признак успешной отправки.
	 * Берется null в случае ошибки.*/
	public Boolean success;
	
	
	/** Дата отправки сообщения.
	 * В формате (MM/DD/YYYY HH:MM)
	 * Берется null в случае ошибки.*/
	public String dateSend;
	
	/** Дата, к которой необходимо подтверждение.
	 * Не null.
	 * В формате (MM/DD/YYYY HH:MM)*/
	public String dateToSend;
}
