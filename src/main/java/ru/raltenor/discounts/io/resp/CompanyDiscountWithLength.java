/*
 * Row model for a company point joined with its discount summary: the cwl_ columns give company,
 * point, address and coordinates, and the d_ columns give card type data and the min and max
 * values. The getters serve the CompanyDiscountPoint contract, including getCardTypes, whose text
 * createCardTypeItems parses, and serve LengthCalculator through getLongitude and getLatitude.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CompanyDiscountWithLength extends CompanyDiscountPoint implements Serializable {
	public static final long serialVersionUID = 1L;

	@CursorField(fieldName = "cwl_company_id")
	public Long companyId;
	@CursorField(fieldName = "cwl_company_point_id")
	public Long companyPointId;
	@CursorField(fieldName = "cwl_name")
	public String companyName;
	@CursorField(fieldName = "cwl_address")
	public String address;
	/**
	 * Coordinates stay as strings, exactly as the columns hold them.
	 */
	@CursorField(fieldName = "cwl_longitude")
	public String longitude;
	@CursorField(fieldName = "cwl_latitude")
	public String latitude;

	/**
	 * Card type ids kept as one raw string; nothing here splits it.
	 */
	@CursorField(fieldName = "d_card_type_ids")
	public String cardTypeIds;
	
	/**
	 * Raw JSON text that createCardTypeItems parses as an array of arrays of DiscountCardTypeItem.
	 */
	@CursorField(fieldName = "d_card_types")
	public String cardTypes;

	@CursorField(fieldName = "d_min_d")
	public Double minD;
	@CursorField(fieldName = "d_max_d")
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
	/**
	 * Implements the coordinate accessor declared in LengthCalculator, since CompanyDiscountPoint
	 * does not declare it.
	 */
	@Override
	public String getLongitude() {
		return longitude;
	}
	@Override
	public String getLatitude() {
		return latitude;
	}
}
