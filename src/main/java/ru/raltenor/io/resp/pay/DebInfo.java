package ru.raltenor.io.resp.pay;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Debit side of a payment. Each FormField variant is a separate form, and nameOrder orders the
 * fields within that form.
 */
public class DebInfo implements Serializable {

	public static final long serialVersionUID = 1L;

	/** Счет списания средств */
	@FormWidget.FormField2(nameId = R.string.schet_spis, needDelimiter = false, nameOrder = 1)
	@FormWidget.FormField(nameId = R.string.schet_spis, needDelimiter = false, nameOrder = 1)
	public String acc;

	/** Сумма перевода для КС_P24, КС_AP */
	@FormWidget.FormField2(nameId = R.string.summa_perevoda, needDelimiter = false, nameOrder = 3)
	@FormWidget.FormField4(nameId = R.string.summa_spisaniya, needDelimiter = false, nameOrder = 2)
	@FormWidget.FormField3(nameId = R.string.summa_perevoda, needDelimiter = false, nameOrder = 2)
	@FormWidget.FormField(nameId = R.string.summa_perevoda, needDelimiter = false, nameOrder = 3)
	public Double amount;

	/** Сумма к списанию для перевода внутри системы в валюте перевода для КС_P24, КС_AP*/
	@FormWidget.FormField2(nameId = R.string.k_spisaniu, needDelimiter = false, nameOrder = 5)
	@FormWidget.FormField(nameId = R.string.k_spisaniu, needDelimiter = false, nameOrder = 5)
	public Double amountWithTransferFee;

	/** Сумма к списанию для перевода внутри системы в валюте счета списания */
	@FormWidget.FormField2(nameId = R.string.k_spisaniu2, needDelimiter = false, nameOrder = 6)
	@FormWidget.FormField4(nameId = R.string.summa_spisaniya_v_valute_scheta, needDelimiter = false, nameOrder = 3)
	public Double amountDeb;

	/** Доступно на счета списания до операции в валюте счета для КС_P24, КС_AP*/
	@FormWidget.FormField2(nameId = R.string.dostupno_k_ispolzovaniu_do_operacii, needDelimiter = false, nameOrder = 2)
	@FormWidget.FormField3(nameId = R.string.dostupno_na_schete_spisania_do_operacii, needDelimiter = false, nameOrder = 1)
	@FormWidget.FormField4(nameId = R.string.card_pay_dostupno_na_schete_spisania_do_spisania, needDelimiter = false, nameOrder = 1)
	@FormWidget.FormField(nameId = R.string.dostupno_k_ispolzovaniu_do_operacii, needDelimiter = false, nameOrder = 2)
	public Double otb;

    /** Доступно на счета списания после операции в валюте счета для КС_P24, КС_AP*/
	@FormWidget.FormField2(nameId = R.string.dostupno_k_ispolzovaniu_posle_operacii, needDelimiter = false, nameOrder = 9)
	@FormWidget.FormField3(nameId = R.string.dostupno_na_schete_spisania_posle_operacii, needDelimiter = false, nameOrder = 7)
	@FormWidget.FormField4(nameId = R.string.dostupno_k_ispolzovaniu_posle_operacii, needDelimiter = false, nameOrder = 8)
	@FormWidget.FormField(nameId = R.string.dostupno_k_ispolzovaniu_posle_operacii, needDelimiter = false, nameOrder = 8)
	public Double otbAfter;

	/** Валюта, в которой находится сумма*/
	public String currency;

	/** Валюта счета списания для КС_P24, КС_AP*/
	public String currencyDeb;

	/** Курс */
	@FormWidget.FormField2(nameId = R.string.kurs, needDelimiter = false, nameOrder = 5)
	@FormWidget.FormField4(nameId = R.string.kurs, needDelimiter = false, nameOrder = 5)
	public Double rate;

	/** Комиссия за использование кредитных денег */
	@FormWidget.FormField2(nameId = R.string.komissia_za_ispolzovanie_kredit_deneg, needDelimiter = false, nameOrder = 7)
	@FormWidget.FormField3(nameId = R.string.komissia_za_ispolzovanie_kredit_deneg, needDelimiter = false, nameOrder = 6)
	@FormWidget.FormField(nameId = R.string.komissia_za_ispolzovanie_kredit_deneg, needDelimiter = false, nameOrder = 6)
	public String creditComm;

	/** Комиссия за перевод  - используется если getPayCardIntertabResponse для кс_p24, KC_MB, KC_AP*/
	@FormWidget.FormField2(nameId = R.string.komissia_za_perevod, needDelimiter = false, nameOrder = 4)
	@FormWidget.FormField4(nameId = R.string.komissia_percent, needDelimiter = false, nameOrder = 4)
	@FormWidget.FormField(nameId = R.string.komissia_za_perevod, needDelimiter = false, nameOrder = 4)
	public String operComm;

	/** Итого к списанию */
	@FormWidget.FormField4(nameId = R.string.card_pay_itogo_k_spisaniu, needDelimiter = false, nameOrder = 6)
	public Double totalAmount;

	/** Итого к списанию в валюте счета списания*/
	@FormWidget.FormField2(nameId = R.string.itogo_k_spisaniu_v_valute_scheta, needDelimiter = false, nameOrder = 8)
	@FormWidget.FormField4(nameId = R.string.card_pay_itogo_k_spisaniu_v_valute_scheta, needDelimiter = false, nameOrder = 7)
	public Double totalAmountDeb;

	/**Коммиссии по операции*/
	public IbDocComm[] comms;
}
