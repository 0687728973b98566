package ru.raltenor.io.resp.pay;

/**
 * Result of sending the confirmation code by SMS.
 */
public class SmsShowResponse extends BaseShowResponse{

	public String dateSend;
	public Boolean success; //флаг успешности отправки код на смс
	public String dateToSend;

}
