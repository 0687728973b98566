/*
 * One company with CursorField-mapped id, name, description and contacts; deleted and the points
 * array carry no column name.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class CompanyItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@ParserUtils.CursorField(fieldName = "c_company_id")
	public Long id;

	@ParserUtils.CursorField(fieldName = "c_name")
	public String name;

	public Boolean deleted;

	@ParserUtils.CursorField(fieldName = "c_description")
	public String description;

	public CompanyPointItem[] points;

	@ParserUtils.CursorField(fieldName = "c_contacts")
	public Contact contacts;
}
