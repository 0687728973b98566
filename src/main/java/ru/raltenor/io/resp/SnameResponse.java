/*
 * Response carrying a single sname string over the inherited error-code fields.
 */
package ru.raltenor.io.resp;

public class SnameResponse extends ErrorCodeHolder {
	
	public static final long serialVersionUID				=	1L;
	
	public String sname;

}
