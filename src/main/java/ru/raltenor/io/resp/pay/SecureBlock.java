/*
 * Serializable pair of strings, auth_token and auth_method.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

public class SecureBlock implements Serializable {

	public static final long serialVersionUID = 1L;

	public String auth_token;

	public String auth_method;

}
