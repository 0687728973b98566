package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Входящий рублевый платеж (вся информация) 
 * 
 */
public class IncomeRub extends ErrorCodeHolder {

	/**
	 * Fixed serialization version. RCliInn has no form annotation and is not displayed. Order runs
	 * continuously from 1 to 14.
	 */
	public static final long serialVersionUID = 1L;

	
	/**docNum - номер документа*/
	@FormWidget.FormField(nameOrder = 1, nameId = R.string.nomer_documenta)
	public String docNum;
	
	
	/**docDate - дата зачисления*/
	@FormWidget.FormField(nameOrder = 2, nameId = R.string.data_zachisleniya)
	public String docDate;
	
	/**amountDeb - сумма зачисления*/
	@FormWidget.FormField(nameOrder = 3, nameId = R.string.summa_zachislenia)
	public Double amountDeb;
	
	/**SCliName - имя плательщика*/
	@FormWidget.FormField(nameOrder = 4, nameId = R.string.platelshik)
	public String SCliName;
	
	/**SBankName - банк плательщика*/
	@FormWidget.FormField(nameOrder = 5, nameId = R.string.bank_platelshika)
	public String SBankName;
	
	/**SBankAccCode - корр счет*/
	@FormWidget.FormField(nameOrder = 6, nameId = R.string.kor_schet_banka_platelshika)
	public String SBankAccCode;
	
	/**SBankBic - БИК плательщика*/
	@FormWidget.FormField(nameOrder = 7, nameId = R.string.bic_banka_platelshika)
	public String SBankBic;
	
	/**accDeb - счет плательщика*/
	@FormWidget.FormField(nameOrder = 8, nameId = R.string.schet_platelshika)
	public String accDeb;
	
	/**RCliName - имя получателя*/
	@FormWidget.FormField(nameOrder = 9, nameId = R.string.poluchatel)
	public String RCliName;
	
	/**RCliInn - ИНН получателя*/
	public String RCliInn;
	
	
	/**RBankName - банк получателя*/
	@FormWidget.FormField(nameOrder = 10, nameId = R.string.bank_poluchatel)
	public String RBankName;
	
	/**RBankAccCode - корр счет банка получателя*/
	@FormWidget.FormField(nameOrder = 11, nameId = R.string.kor_schet_banka_poluchatelya)
	public String RBankAccCode;
	
	/**RBankBic - бик получателя*/
	@FormWidget.FormField(nameOrder = 12, nameId = R.string.bik_banka_poluchatelya)
	public String RBankBic;
	
	/**accCred - счет получателя*/
	@FormWidget.FormField(nameOrder = 13, nameId = R.string.schet_poluchatelia)
	public String accCred;
	
	/**docDesc - назначение платежа*/
	@FormWidget.FormField(nameOrder = 14, nameId = R.string.naznachenie_plateja)
	public String docDesc;
	
}
