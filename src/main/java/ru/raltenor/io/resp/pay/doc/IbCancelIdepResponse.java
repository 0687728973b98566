/*
 * Extends IbCancelIdep with two account strings, accPrc at order 1 and accRest at order 2. Both
 * are tagged FormField of type MY_ACCOUNT with needDelimiter false.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;
import ru.raltenor.ui.FormWidget.FormWidget.FormFieldType;

public class IbCancelIdepResponse extends IbCancelIdep {
	
	public static final long serialVersionUID = 1L;
	
	
	public Long idepId;
	
	@FormField(nameId = R.string.schet_zachisleniya_procentov, nameOrder = 1, needDelimiter = false, fieldType = FormFieldType.MY_ACCOUNT)
	public String accPrc;

	@FormField(nameId = R.string.schet_dlia_vozvrata_summi_vklada, nameOrder = 2, needDelimiter = false, fieldType = FormFieldType.MY_ACCOUNT)
	public String accRest;
	
}
