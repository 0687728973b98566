/*
 * Holds every detail of an outgoing rouble payment: the payer and recipient identifiers, bank
 * details, amounts, the purpose, and the tax-payment attributes. Every instance field except
 * incomeCodeDescription carries two FormWidget annotations with the same nameOrder and nameId:
 * FormField, plus either FormField2 or FormField3. The tax fields ndPaytype, ndBasis, ndDate,
 * ndKbk, ndNum, ndOkato, ndPeriod and uip use FormField3, while ndStatus uses FormField2.
 * nameOrder runs from 1 to 26 with no field at 10 or 21. docQueue is declared second but has order
 * 25, so a new field must pick a free number rather than follow declaration order. All fields are
 * public boxed types or Strings, so any of them may be null.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Рублевый платеж (вся информация)
 * 
 */
public class IbPayRub extends IbDocStatusHolder {

	/**
	 * The three ND_PAY_TYPE codes that follow are Strings, so "08" keeps its leading zero, which a
	 * numeric type would drop. Nothing in this class compares them with ndPaytype. Any such check
	 * lives with the caller and must compare Strings, not numbers.
	 */
	public static final long serialVersionUID = 1L;
	
	/** Тип платежа: налоговый платеж */
	public static final String ND_PAY_TYPE_NALOGOVIY_PLATEJ = "13";
	/**
	 * Тип платежа: иные платежи в бюджет
	 */
	public static final String ND_PAY_TYPE_INYE_PLATEJI_V_BUDJET1 = "08";
	/**
	 * Тип платежа: иные платежи в бюджет
	 */
	public static final String ND_PAY_TYPE_INYE_PLATEJI_V_BUDJET2 = "24";
	
	
	/**docNum - номер документа*/
	@FormWidget.FormField2(nameOrder=1, nameId=R.string.nomer_documenta, needDelimiter = false)
	@FormWidget.FormField(nameOrder=1, nameId=R.string.nomer_documenta, needDelimiter = false)
	public Long docNum;
	/**docQueue - очередность платежа*/
	@FormWidget.FormField2(nameOrder=25, nameId=R.string.ocherednost_plateja, needDelimiter = false)
	@FormWidget.FormField(nameOrder=25, nameId=R.string.ocherednost_plateja, needDelimiter = false)
	public Long docQueue;
	/**ndPaytype - тип платежа*/
	@FormWidget.FormField3(nameOrder=2, nameId=R.string.tip_plateja, needDelimiter = false)
	@FormWidget.FormField(nameOrder=2, nameId=R.string.tip_plateja, needDelimiter = false)
	public String ndPaytype;
	/**SCliInn - ИНН плательщика*/
	@FormWidget.FormField2(nameOrder=3, nameId=R.string.inn_platelshika, needDelimiter = false)
	@FormWidget.FormField(nameOrder=3, nameId=R.string.inn_platelshika, needDelimiter = false)
	public String SCliInn;
	/**SCliKpp - КПП плательщика*/
	@FormWidget.FormField2(nameOrder=4, nameId=R.string.kpp_platelshika, needDelimiter = false)
	@FormWidget.FormField(nameOrder=4, nameId=R.string.kpp_platelshika, needDelimiter = false)
	public String SCliKpp;
	/**accDeb - счет дебета*/
	@FormWidget.FormField2(fieldType = FormWidget.FormFieldType.MY_ACCOUNT,
			nameOrder=5, nameId=R.string.schet_spisaniya, needDelimiter = false)
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT,
			nameOrder=5, nameId=R.string.schet_spisaniya, needDelimiter = false)
	public String accDeb;
	/**amountDeb - сумма дебета*/
	@FormWidget.FormField2(nameOrder=6, nameId=R.string.summa_spisania, needDelimiter = false)
	@FormWidget.FormField(nameOrder=6, nameId=R.string.summa_spisania, needDelimiter = false)
	public Double amountDeb;
	/**RCliName - имя получателя*/
	@FormWidget.FormField2(nameOrder=7, nameId=R.string.poluchatel, needDelimiter = false)
	@FormWidget.FormField(nameOrder=7, nameId=R.string.poluchatel, needDelimiter = false)
	public String RCliName;
	/**RCliInn - ИНН получателя*/
	@FormWidget.FormField2(nameOrder=8, nameId=R.string.inn_poluchatelya, needDelimiter = false)
	@FormWidget.FormField(nameOrder=8, nameId=R.string.inn_poluchatelya, needDelimiter = false)
	public String RCliInn;
	/**RCliKpp - КПП получателя*/
	@FormWidget.FormField2(nameOrder=9, nameId=R.string.kpp_poluchatelya, needDelimiter = false)
	@FormWidget.FormField(nameOrder=9, nameId=R.string.kpp_poluchatelya, needDelimiter = false)
	public String RCliKpp;
	/**RBankName - название банка получателя*/
	@FormWidget.FormField2(nameOrder=11, nameId=R.string.bank_poluchatelya, needDelimiter = false)
	@FormWidget.FormField(nameOrder=11, nameId=R.string.bank_poluchatelya, needDelimiter = false)
	public String RBankName;
	/**RBankBic - БИК банка получателя*/
	@FormWidget.FormField2(nameOrder=12, nameId=R.string.bic, needDelimiter = false)
	@FormWidget.FormField(nameOrder=12, nameId=R.string.bic, needDelimiter = false)
	public String RBankBic;
	/**RPayCorrAcc - корреспондентский счет получателя*/
	@FormWidget.FormField2(nameOrder=13, nameId=R.string.k_c, needDelimiter = false)
	@FormWidget.FormField(nameOrder=13, nameId=R.string.k_c, needDelimiter = false)
	public String RPayCorrAcc;
	/**accCred - счет кредита*/
	@FormWidget.FormField2(fieldType = FormWidget.FormFieldType.MY_ACCOUNT,
			nameOrder=14, nameId=R.string.schet_zachisleniya, needDelimiter = false)
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT,
			nameOrder=14, nameId=R.string.schet_zachisleniya, needDelimiter = false)
	public String accCred;
	/**docDesc - назначение платежа*/
	@FormWidget.FormField2(nameOrder=15, nameId=R.string.naznachenie_plateja, needDelimiter = false)
	@FormWidget.FormField(nameOrder=15, nameId=R.string.naznachenie_plateja, needDelimiter = false)
	public String docDesc;
	
	//реквизиты налогового платежа
	/**ndBasis - основание платежа*/
	@FormWidget.FormField3(nameOrder=16, nameId=R.string.osnovanie_nalogovogo_platja, needDelimiter = false)
	@FormWidget.FormField(nameOrder=16, nameId=R.string.osnovanie_nalogovogo_platja, needDelimiter = false)
	public String ndBasis;
	/**ndDate - дата документа-основания*/
	@FormWidget.FormField3(nameOrder=17, nameId=R.string.data_nalogovogo_plateja, needDelimiter = false)
	@FormWidget.FormField(nameOrder=17, nameId=R.string.data_nalogovogo_plateja, needDelimiter = false)
	public String ndDate;
	/**ndKbk - кбк*/
	@FormWidget.FormField3(nameOrder=18, nameId=R.string.kod_budj_klassifikacii, needDelimiter = false)
	@FormWidget.FormField(nameOrder=18, nameId=R.string.kod_budj_klassifikacii, needDelimiter = false)
	public String ndKbk;
	/**ndNum - номер документа-основания*/
	@FormWidget.FormField3(nameOrder=19, nameId=R.string.nomer_nalogovogo_dokumenta, needDelimiter = false)
	@FormWidget.FormField(nameOrder=19, nameId=R.string.nomer_nalogovogo_dokumenta, needDelimiter = false)
	public String ndNum;
	/**ndOkato - окато*/
	@FormWidget.FormField3(nameOrder=20, nameId=R.string.okato, needDelimiter = false)
	@FormWidget.FormField(nameOrder=20, nameId=R.string.okato, needDelimiter = false)
	public String ndOkato;
	/**ndPeriod - налоговый период*/
	@FormWidget.FormField3(nameOrder=22, nameId=R.string.nalogoviy_period, needDelimiter = false)
	@FormWidget.FormField(nameOrder=22, nameId=R.string.nalogoviy_period, needDelimiter = false)
	public String ndPeriod;
	/**ndStatus - статус налогового платежа*/
	@FormWidget.FormField2(nameOrder=23, nameId=R.string.status_nalogovogo_plateja, needDelimiter = false)
	@FormWidget.FormField(nameOrder=23, nameId=R.string.status_nalogovogo_plateja, needDelimiter = false)
	public String ndStatus;
	/**uip - уип*/
	@FormWidget.FormField3(nameOrder=24, nameId=R.string.uip, needDelimiter = false)
	@FormWidget.FormField(nameOrder=24, nameId=R.string.uip, needDelimiter = false)
	public String uip;

	/**
	 * incomeCode has the highest nameOrder in the class, 26, one after docQueue at 25. It uses
	 * FormField2 rather than FormField3, like the non-tax fields, with the payment_code label
	 * resource. A field added after it in the ordering needs 27 or one of the unused numbers 10 or
	 * 21.
	 */
	@FormWidget.FormField2(nameOrder=26, nameId=R.string.payment_code, needDelimiter = false)
	@FormWidget.FormField(nameOrder=26, nameId=R.string.payment_code, needDelimiter = false)
	public String incomeCode;
	
	/**
	 * incomeCodeDescription is the only instance field here with no FormWidget annotation, so it
	 * has no nameOrder or label resource. It is a plain public String that stays null unless
	 * something fills it.
	 */
	public String incomeCodeDescription;

	
	
}
