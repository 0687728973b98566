/*
 * Holds one card type record; id, orderNumber, name and paySystemName each carry a CursorField
 * column name, while deleted has none.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class CardTypeItem implements Serializable {
	private static final long serialVersionUID = 1L;

    @ParserUtils.CursorField(fieldName = "ct_card_type_id")
    public Long      id;

    @ParserUtils.CursorField(fieldName = "ct_order_number")
    public Long orderNumber;

    @ParserUtils.CursorField(fieldName = "ct_name")
	public String name;

    public Boolean deleted;

    @ParserUtils.CursorField(fieldName = "ct_pay_system_name")
    public String paySystemName;
}
