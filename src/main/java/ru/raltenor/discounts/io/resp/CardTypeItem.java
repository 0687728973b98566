/*
 * Holds one card type record; each annotated field names the cursor column it is paired with.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CardTypeItem implements Serializable {
	public static final long serialVersionUID = 1L;

	@CursorField(fieldName = "ct_card_type_id")
	public Long id;
	@CursorField(fieldName = "ct_name")
	public String name;
	@CursorField(fieldName = "ct_pay_system_name")
	public String paySystemName;
	@CursorField(fieldName = "ct_order_number")
	public Long orderNumber;
	/**
	 * Unlike the fields above, this one carries no column annotation.
	 */
	public Boolean deleted;

}
