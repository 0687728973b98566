/*
 * Company record with its contacts and points; id, name, description and contacts are paired with
 * c_ cursor columns.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CompanyItem implements Serializable {
	public static final long serialVersionUID = 1L;
	@CursorField(fieldName = "c_company_id")
	public Long id;
	@CursorField(fieldName = "c_name")
	public String name;
	@CursorField(fieldName = "c_description")
	public String description;
	@CursorField(fieldName = "c_contacts")
	public Contact contacts;
	/**
	 * deleted and points have no column annotation.
	 */
	public Boolean deleted;
	public CompanyPointItem[] points;
}
