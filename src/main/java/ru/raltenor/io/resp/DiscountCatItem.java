/*
 * A discount category with CursorField-mapped id, name and parentId; deleted carries no column
 * name, and all fields are boxed, so each may be null.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class DiscountCatItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@ParserUtils.CursorField(fieldName = "dc_category_id")
	public Long id;

	@ParserUtils.CursorField(fieldName = "dc_category_name")
	public String name;

    @ParserUtils.CursorField(fieldName = "dc_parent_id")
    public Long parentId;

	public Boolean deleted;
}
