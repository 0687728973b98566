package ru.raltenor.io.resp.pay;

import java.io.Serializable;

/**
 * Payment document. docStatus is a string code, for example "2" for signed. The card fields pan,
 * expDate and cvv are held as plain strings.
 */
public class Doc implements Serializable {
	
	public static final long serialVersionUID = 1L;

	public Long docId;
	
	/** Статус документа: 
	0 - Новый документ. Не подписан;
	2 - Подписан;
	5 - Удален;
	6 - Сохранен;
	20 - Новый документ. Парольный;
	22 - Подписан по паролю;
	23 - ASIS документ. Парольный;
	50 - ASIS документ.;
	56 - Новый документ (с кодом подтверждения);
	57 - Новый документ (с кодом подтверждения). Парольный;
	58 - Новый документ (Шаблон);
	59 - Шаблон. Подтверждение платежа в сейф.*/
	public String docStatus;
	
	/**
	 * Status description, shown alongside the code.
	 */
	public String docStatusDesc;
	
	public Long srcId;
	
	public String pan;
	
	public String expDate;
	
	public String cardholder;
	
	public String cvv;
	
	public String mtcn;
	
	public String securityname;
}
