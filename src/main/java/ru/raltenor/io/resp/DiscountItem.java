/*
 * One discount with its company, point and category ids, text fields and card types. Fields with
 * CursorField names map to d_ columns, while id, deleted, programId and forWholeCompany have none.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class DiscountItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@ParserUtils.CursorField(fieldName = "d_company_point_id")
	public Long companyPointId;

	@ParserUtils.CursorField(fieldName = "d_category_id")
	public Long categoryId;

	public Boolean deleted;

	public Long id;

	@ParserUtils.CursorField(fieldName = "d_company_id")
	public Long companyId;

	public Long programId;

    public Boolean forWholeCompany;

	@ParserUtils.CursorField(fieldName = "d_caption")
	public String caption;

	@ParserUtils.CursorField(fieldName = "d_announcement")
	public String announcement;

	@ParserUtils.CursorField(fieldName = "d_discount")
    public String discount;

	@ParserUtils.CursorField(fieldName = "d_validity")
	public String validity;

    @ParserUtils.CursorField(fieldName = "d_instructions")
    public String instructions;

    @ParserUtils.CursorField(fieldName = "d_conditions")
    public String conditions;

	/**
	 * Here cardTypes is a typed array, whereas CompanyDiscountWithLength keeps the same
	 * d_card_types column as JSON text.
	 */
	@ParserUtils.CursorField(fieldName = "d_card_types")
	public DiscountCardTypeItem[] cardTypes;

	/**
	 * Dates appear twice: startDate and endDate as strings without column names, and startDateLong
	 * and endDateLong as Long values mapped to columns.
	 */
	public String startDate;

	public String endDate;

    @ParserUtils.CursorField(fieldName = "d_start_date")
    public Long startDateLong;

    @ParserUtils.CursorField(fieldName = "d_end_date")
    public Long endDateLong;
}
