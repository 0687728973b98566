/*
 * Card transaction record that inherits error-code handling from ErrorCodeHolder. Its fields are
 * tagged by four annotation sets, FormField, FormField2, FormField3 and FormField4, and each tag
 * pairs a string resource with an order number. A field may carry several sets, so the same value
 * can sit at a different position in each set. Untagged fields such as currencies, ids, commission
 * names and hold values carry no such position.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;
import ru.raltenor.ui.FormWidget.FormWidget.FormField2;
import ru.raltenor.ui.FormWidget.FormWidget.FormField3;
import ru.raltenor.ui.FormWidget.FormWidget.FormField4;

public class CardTran extends ErrorCodeHolder implements Serializable {

	public static final long serialVersionUID = 1L;

	public Long cardId;
	public Long cardTransId;
	public Long transId;

	/**
	 * The FormField2 set runs operDate 1, transAmount 2, amountAcc 3, rateTrans2settl 6,
	 * amountSettl 7, rateAcc2settl 8 and transCommAmount 10.
	 */
	@FormField2(nameId = R.string.date_time, nameOrder = 1)
	public String operDate;

	@FormField3(nameId = R.string.date_time, nameOrder = 3)
	@FormField(nameId = R.string.date_time, nameOrder = 3)
	public String transDate;

	@FormField(nameId = R.string.card, nameOrder = 2)
	@FormField3(nameId = R.string.card, nameOrder = 2)
	public String cardNum;

	@FormField2(nameId = R.string.komissia_za_operaciyu, nameOrder = 10)
	public Double transCommAmount;
	public String transCommCurr;
	public String transCommName;

	@FormField2(nameId = R.string.oper_sum_incurr, nameOrder = 3)
	public Double amountAcc;
	public String currAcc;

	@FormField2(nameId = R.string.oper_sum_paysystem, nameOrder = 7)
	public Double amountSettl;
	public String currSettl;

	/**
	 * transAmount appears in three sets: order 4 in FormField and FormField3, but order 2 in
	 * FormField2.
	 */
	@FormField(nameId = R.string.oper_sum, nameOrder = 4)
	@FormField3(nameId = R.string.oper_sum, nameOrder = 4)
	@FormField2(nameId = R.string.oper_sum, nameOrder = 2)
	public Double transAmount;

	public String transCurr;

	public String rateAcc2settlDesc;

	@FormField2(nameId = R.string.rate_paysystem, nameOrder = 6)
	public Double rateTrans2settl;

	@FormField2(nameId = R.string.rate_bank, nameOrder = 8)
	public Double rateAcc2settl;
	public String rateTrans2settlDesc;

	/**
	 * transType opens both FormField and FormField3 at order 1. FormField3 then goes beyond
	 * FormField with merchantCatDesc at 7 and merchantCity at 8.
	 */
	@FormField3(nameId = R.string.oper_type, nameOrder = 1)
	@FormField(nameId = R.string.oper_type, nameOrder = 1)
	public String transType;

	public Double cashCommAmount;
	public String cashCommCurr;
	public String cashCommName;

	@FormField3(nameId = R.string.auth_code, nameOrder = 6)
	@FormField(nameId = R.string.auth_code, nameOrder = 6)
	public String authCode;

	/**
	 * The FormField4 set is transDetails 1, merchantCatId 2, merchantCatDesc 3, then merchantId
	 * and merchantCity, both at 4.
	 */
	@FormField4(nameId = R.string.mesto, nameOrder = 1)
	public String transDetails;

	@FormField4(nameId = R.string.merchant_id, nameOrder = 4)
	public String merchantId;

	@FormField4(nameId = R.string.merchant_category, nameOrder = 3)
	@FormField3(nameId = R.string.merchant_category, nameOrder = 7)
	public String merchantCatDesc;

	@FormField4(nameId = R.string.merchant_city, nameOrder = 4)
	@FormField3(nameId = R.string.merchant_city, nameOrder = 8)
	public String merchantCity;
	public String merchantCountry;

	@FormField4(nameId = R.string.terminal_id, nameOrder = 2)
	public String merchantCatId;

	public Integer doneOrAuth;
	public String deviceId;
	public Long holdUtrnno;
	public Long holdReversal;
}
