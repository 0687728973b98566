/*
 * Carries a phone, document id and account code for this request.
 */
package ru.raltenor.io.resp.pay.doc;

/**
 * Подключение к услуге  
 * 
 */
public class IbReqFpDefaultBank extends IbDocStatusHolder {

	public String phone;
	
	public Long docId;
	
	public String accCode;
	
}
