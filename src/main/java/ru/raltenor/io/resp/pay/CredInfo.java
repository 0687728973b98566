/*
 * Holds the figures of the account being credited in a payment for on-screen display. The
 * FormField2 annotations give each shown field a label resource and a position from 1 to 4, and
 * otbAfter also appears at position 1 in the FormField layout.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

public class CredInfo implements Serializable {

	public static final long serialVersionUID = 1L;

	@FormWidget.FormField2(nameId = R.string.schet_zachisl, needDelimiter = false, nameOrder = 1)
	public String acc;

	@FormWidget.FormField2(nameId = R.string.kurs, needDelimiter = false, nameOrder = 2)
	public Double rate;

    @FormWidget.FormField2(nameId = R.string.itogo_zachisl, needDelimiter = false, nameOrder = 3)
	public Double amountCred;

	/**
	 * Unlike amountCred, this field has no form annotation.
	 */
	public Double amount;

	@FormWidget.FormField2(nameId = R.string.dostupno_na_schete_zachislenia_posle_operacii, needDelimiter = false, nameOrder = 4)
	@FormWidget.FormField(nameId = R.string.dostupno_na_schete_zachislenia_posle_operacii, needDelimiter = false, nameOrder = 1)
	public Double otbAfter;
	
	public Double otb;

	public String currency;

	public String currencyDeb;

	public String currencyCred;
}
