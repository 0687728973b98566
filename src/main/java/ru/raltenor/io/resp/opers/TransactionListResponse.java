package ru.raltenor.io.resp.opers;

import ru.raltenor.io.resp.ErrorCodeHolder;

/**
 * Ответ на запрос операций по карте
 *
 */
public class TransactionListResponse extends ErrorCodeHolder {

	/**
	 * Both operation arrays and total may be null when the response carries an error code.
	 */
	public static final long serialVersionUID = 1L;

	/** Операции типа "авторизация" и "выполнено". Принадлежит WA-ответу.*/
	public DoneAndAuthOper[] doneAndAuthOpers;

	/** Операции типа "отказано" или "отказ клиента". Принадлежит WA-ответу.*/
	public FailAndCancelOper[] failAndCancelOpers;

	/** Итоги по операциям. Принадлежит WA-ответу.*/
	public TransactionListTotal total;
}
