/*
 * Contact details of one type, each kind held as an array of strings.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class Contact implements Serializable {
	public static final long serialVersionUID = 1L;

	public Long typeId;
	public String[] phones;
	public String[] faxes;
	public String[] emails;
	public String[] sites;
	
}
