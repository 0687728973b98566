/*
 * Card block document extending IbDocStatusHolder, with twelve FormField-tagged fields numbered 1
 * to 12 and one untagged conditionsCause string.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;

public class IbCardBlock extends IbDocStatusHolder {

	public static final long serialVersionUID = 1L;

	/**
	 * cardId is a nullable Long id, not a formatted number string.
	 */
	@FormField(nameId = R.string.nomer_carty, nameOrder = 1)
	public Long cardId;

	@FormField(nameId = R.string.prichina_blokirovki, nameOrder = 2)
	public Long causeTypeId;

	/**
	 * needNewCard, changeExpDate and lastOperIsAuth are boxed Booleans, so each may be null as
	 * well as true or false.
	 */
	@FormField(nameId = R.string.perevypusk_karty, nameOrder = 3)
	public Boolean needNewCard;

	@FormField(nameId = R.string.izmenit_srok_deystviya_karty, nameOrder = 4)
	public Boolean changeExpDate;
	
	@FormField(nameId = R.string.ofis_polucheniya_novoy_karty, nameOrder = 5)
	public Long newCardOfficeId;
	
	@FormField(nameId = R.string.strana_poteri_kraji_karty, nameOrder = 6)
	public String countryCause;
	
	@FormField(nameId = R.string.data_poteri_kraji_karty, nameOrder = 7)
	public String dateCause;
	
	@FormField(nameId = R.string.nesankcionirovannie_operacii, nameOrder = 8)
	public Boolean lastOperIsAuth;
	
	@FormField(nameId = R.string.data_nesankcionirovannoy_operacii, nameOrder = 9)
	public String dateUnauthorized;
	
	/**
	 * The unauthorized amount and the temporary-block cause are kept as strings, so no numeric
	 * parsing happens in this class.
	 */
	@FormField(nameId = R.string.summa_nesankcionirovannoy_operacii, nameOrder = 10)
	public String amountUnauthorized;
	
	@FormField(nameId = R.string.prichina_vremennoy_blokirovki, nameOrder = 11)
	public String amountCause;
	
	/**
	 * blockType takes one of BOTH, CARD or CODE_GENERATOR, or null when it is not set.
	 */
	@FormField(nameId = R.string.blokirovka_generacii_otvetnih_kodov, nameOrder = 12)
	public BlockType blockType;

	public String conditionsCause;

}
