/*
 * Response code wrapper. isValid holds only for "1".
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

import ru.raltenor.R;

public class PaySystemAuthInit implements Serializable {

	public static final String RESPONSE_CODE_SUCCESS = "1";
	public static final String RESPONSE_CODE_FAILURE = "-1";
	public static final long serialVersionUID = 1L;
	
	public String responseCode;
	
	public boolean isValid() {
		return RESPONSE_CODE_SUCCESS.equals(responseCode);
	}
	
	/**
	 * "-1", "1" and any other value, null included, map to three different string resources.
	 */
	public int getResponseCodeTextId() {
		if (RESPONSE_CODE_FAILURE.equals(responseCode)) {
			return R.string.inicializaciya_zavershilas_s_oshibkoy;
		} else if (RESPONSE_CODE_SUCCESS.equals(responseCode)) {
			return R.string.inicializaciya_zavershilas_uspeshno;
		} else {
			return R.string.nevernaya_inicializaciya_platej_systemy;
		} 
	}
	
	
}
