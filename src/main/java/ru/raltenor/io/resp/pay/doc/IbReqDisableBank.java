package ru.raltenor.io.resp.pay.doc;

/**
 * Запрос на отключение от услуги.
 * 
 */
public class IbReqDisableBank extends IbDocStatusHolder {

	/**
	 * Has no form annotation, so the phone is not shown on forms built from the annotations.
	 */
	public String phone;

}
