/*
 * Carries one nullable Integer status, annotated with FormField at nameOrder 1 and label
 * status_blokirovki.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

public class IbReqLoginByCardStatus extends IbDocStatusHolder {

	public static final long serialVersionUID = 1L;

	
	@FormWidget.FormField(nameOrder=1,
			nameId = R.string.status_blokirovki)
	public Integer status;
	
}
