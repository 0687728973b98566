/*
 * Discount category row mapped from dc_ columns; deleted is the only field with no column
 * annotation.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class DiscountCatItem implements Serializable {
	public static final long serialVersionUID = 1L;

	@CursorField(fieldName = "dc_category_id")
	public Long id;
	@CursorField(fieldName = "dc_parent_id")
	public Long parentId;
	@CursorField(fieldName = "dc_category_name")
	public String name;
	public Boolean deleted;

}
