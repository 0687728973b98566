/*
 * Extends IbDocStatusHolder with cardId and the block and unblock reason descriptions, tagged
 * FormField 1 to 3. The numeric blockReason is untagged.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;

public class IbCardUnblock extends IbDocStatusHolder {
	public static final long serialVersionUID = 1L;

	@FormField(nameId = R.string.nomer_carty, nameOrder = 1)
	public Long cardId;

	@FormField(nameId = R.string.prichina_blokirovki, nameOrder = 2)
	public String blockReasonDesc;

	@FormField(nameId = R.string.prichina_razblokirovki, nameOrder = 3)
	public String unblockReasonDesc;
	
	public Long blockReason;

}
