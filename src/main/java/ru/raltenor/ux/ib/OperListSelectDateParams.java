/*
 * Inputs for the date-selection screen, copied into OperListResultParams when totals arrive.
 */
package ru.raltenor.ux.ib;

import ru.raltenor.ux.base.BaseParams;

public class OperListSelectDateParams extends BaseParams{

	public String accountNumber;

	public Long cardId;
	public String curr;
	public int isAccCredit;
	
	public int accountType;
	
}
