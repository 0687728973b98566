/*
 * One extra payment parameter with a name, value and id; every field is nullable.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

/**
 * Дополнительный параметр документа
 * @see IbTypePay
 * 
 */
public class IbTypePayProp implements Serializable {

	public static final long serialVersionUID = 1L;


	public String value;
	public String name;
	public Long id;
	

}
