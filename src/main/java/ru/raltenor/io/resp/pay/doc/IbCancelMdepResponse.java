/*
 * Extends IbCancelMdep with one accPrc and one accRest account string for each of RUR, USD and
 * EUR, all tagged FormField of type MY_ACCOUNT_EXTENDED. The orders go by currency: RUR takes 1
 * and 2, USD 3 and 4, EUR 5 and 6. Within each pair accPrc comes before accRest, and none sets
 * needDelimiter, so each keeps the annotation's default.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;
import ru.raltenor.ui.FormWidget.FormWidget.FormFieldType;

public class IbCancelMdepResponse extends IbCancelMdep {
	
	public static final long serialVersionUID = 1L;
	
	@FormField(nameId = R.string.schet_zachisleniya_procentov_rur, nameOrder = 1, fieldType = FormFieldType.MY_ACCOUNT_EXTENDED)
	public String accPrcRur;

	@FormField(nameId = R.string.schet_dlia_vozvrata_summi_vklada_rur, nameOrder = 2, fieldType = FormFieldType.MY_ACCOUNT_EXTENDED)
	public String accRestRur;

	@FormField(nameId = R.string.schet_zachisleniya_procentov_usd, nameOrder = 3, fieldType = FormFieldType.MY_ACCOUNT_EXTENDED)
	public String accPrcUsd;

	@FormField(nameId = R.string.schet_dlia_vozvrata_summi_vklada_usd, nameOrder = 4, fieldType = FormFieldType.MY_ACCOUNT_EXTENDED)
	public String accRestUsd;
	
	@FormField(nameId = R.string.schet_zachisleniya_procentov_eur, nameOrder = 5, fieldType = FormFieldType.MY_ACCOUNT_EXTENDED)
	public String accPrcEur;
	
	@FormField(nameId = R.string.schet_dlia_vozvrata_summi_vklada_eur, nameOrder = 6, fieldType = FormFieldType.MY_ACCOUNT_EXTENDED)
	public String accRestEur;
	

	
}
