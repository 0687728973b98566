package ru.raltenor.io.resp.pay;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

/**
 * Client data; each field is bound to a cursor column by CursorField.
 */
public class ClientInfo implements Serializable {

	public static final long serialVersionUID = 1L;

	/** Полное имя клиента */
	@ParserUtils.CursorField(fieldName = "full_name")
	public String fullName;
	
	/**Таймаут сессии, в секундах*/
	@ParserUtils.CursorField(fieldName = "session_timeout")
	public Long sessionTimeout;
	
	/**
	 * Pay name, read from the "pay_name" column.
	 */
	@ParserUtils.CursorField(fieldName = "pay_name")
	public String payName;
	
	/**Резидент или не резидент*/
	@ParserUtils.CursorField(fieldName = "resident")
	public Boolean rezident;
	
	/**Следующий номер документа.*/
	@ParserUtils.CursorField(fieldName = "next_doc_number")
	public Long nextDocNumber;
	
	/**ИНН клиента*/
	@ParserUtils.CursorField(fieldName = "inn")
	public String inn;
	
	/**Количество новостей*/
	@ParserUtils.CursorField(fieldName = "news_\u0441ount")
	public Integer newsCount;
	
	/**
	 * 
	 * @return {@link #sessionTimeout} in ms. 
	 */
	public long getSessionTimeoutMS(){
		// Seconds to milliseconds, for example 900 s gives 900000 ms. Unboxing throws if
		// sessionTimeout is null.
		return sessionTimeout * 1000;
	}
}
