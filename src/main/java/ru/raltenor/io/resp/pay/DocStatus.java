/*
 * Serializable status record pairing a classifier code and name with a value code, name and
 * description.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

public class DocStatus implements Serializable{
	public static final long serialVersionUID = 1L;
	
	public Integer clscode;
	
	public String clsname;
	
	public Integer valuecode;
	
	public String valuename;
	
	public String valuedesc;
	
}
