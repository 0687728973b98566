/*
 * Row model for a company point, read from cpwc_ cursor columns, carrying company name, address,
 * coordinates and a card type and discount summary in one row. Its getters fill the
 * CompanyDiscountPoint contract, so createCardTypeItems can parse cardTypes, and answer
 * LengthCalculator through getLatitude and getLongitude.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CompanyPointWithCatWithDiscountItem extends CompanyDiscountPoint implements Serializable {
	public static final long serialVersionUID = 1L;

	@CursorField(fieldName = "cpwc_company_id")
	public Long companyId;
	@CursorField(fieldName = "cpwc_company_name")
	public String companyName;
	@CursorField(fieldName = "cpwc_company_point_id")
	public Long companyPointId;
	@CursorField(fieldName = "cpwc_company_point_address")
	public String address;
	@CursorField(fieldName = "cpwc_latitude")
	public String latitude;
	@CursorField(fieldName = "cpwc_longitude")
	public String longitude;

	/**
	 * Card type ids as one raw string; nothing here splits it.
	 */
	@CursorField(fieldName = "cpwc_card_type_ids")
	public String cardTypeIds;
	
	/**
	 * JSON text of an array of arrays of DiscountCardTypeItem, parsed by createCardTypeItems.
	 */
	@CursorField(fieldName = "cpwc_card_types")
	public String cardTypes;

	/**
	 * Boxed Double, so the value can be null; callers that unbox it must check first.
	 */
	@CursorField(fieldName = "cpwc_min_d")
	public Double minD;
	@CursorField(fieldName = "cpwc_max_d")
	public Double maxD;

	
	@Override
	public Long getCompanyId() {
		return companyId;
	}
	@Override
	public Long getCompanyPointId() {
		return companyPointId;
	}
	@Override
	public String getCompanyName() {
		return companyName;
	}
	@Override
	public String getCardTypes() {
		return cardTypes;
	}
	@Override
	public String getCardTypeIds() {
		return cardTypeIds;
	}
	@Override
	public String getAddress() {
		return address;
	}
	@Override
	public Double getMinD() {
		return minD;
	}
	@Override
	public Double getMaxD() {
		return maxD;
	}
	@Override
	public String getLatitude() {
		return latitude;
	}
	@Override
	public String getLongitude() {
		return longitude;
	}
}
