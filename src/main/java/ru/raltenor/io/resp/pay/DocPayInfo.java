package ru.raltenor.io.resp.pay;

import java.io.Serializable;

/**
 * Pairs the debit and credit side of one payment; either may be null.
 */
public class DocPayInfo implements Serializable {

	public static final long serialVersionUID = 1L;	

	/**Данные об итоговых счетах, с которых идет списание.*/
	public DebInfo debInfo;

	/**Данные об итоговых счетах, на которые идет зачисление.*/
	public CredInfo credInfo;

}
