/*
 * Discount record mapped from d_ cursor columns, holding its company and point ids, card type
 * ranges, dates, category and text fields.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class DiscountItem implements Serializable {
	public static final long serialVersionUID = 1L;

	/**
	 * id and deleted carry no column annotation, nor do startDate, endDate, programId and
	 * forWholeCompany.
	 */
	public Long id;
	public Boolean deleted;
	
	@CursorField(fieldName = "d_caption")
	public String caption;

	@CursorField(fieldName = "d_company_id")
	public Long companyId;
	@CursorField(fieldName = "d_company_point_id")
	public Long companyPointId;

	/**
	 * Unlike the raw string form on the point rows, card types here are typed as an array of
	 * DiscountCardTypeItem.
	 */
	@CursorField(fieldName = "d_card_types")
	public DiscountCardTypeItem[] cardTypes;
	
	/**
	 * The date is held twice: the column maps to this Long, while the String startDate beside it
	 * has no annotation; endDate follows the same split.
	 */
	@CursorField(fieldName = "d_start_date")
	public Long startDateLong;
	public String startDate;

	@CursorField(fieldName = "d_end_date")
	public Long endDateLong;
	public String endDate;
	@CursorField(fieldName = "d_category_id")
	public Long categoryId;
	@CursorField(fieldName = "d_discount")
	public String discount;

	@CursorField(fieldName = "d_announcement")
	public String announcement;
	@CursorField(fieldName = "d_conditions")
	public String conditions;
	@CursorField(fieldName = "d_instructions")
	public String instructions;
	@CursorField(fieldName = "d_validity")
	public String validity;

	public Long programId;
	public Boolean forWholeCompany;

}
