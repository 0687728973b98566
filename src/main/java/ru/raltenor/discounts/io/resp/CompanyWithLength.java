/*
 * Company point row from the cwl_ columns without discount data; it extends LengthCalculator
 * directly and hands it the coordinates through getLongitude and getLatitude.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;
import ru.raltenor.io.resp.LengthCalculator;

public class CompanyWithLength extends LengthCalculator implements Serializable {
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
	 * Coordinates are strings as stored in the columns; no parsing happens here.
	 */
	@CursorField(fieldName = "cwl_longitude")
	public String longitude;
	@CursorField(fieldName = "cwl_latitude")
	public String latitude;

	@Override
	public String getLongitude() {
		return longitude;
	}
	@Override
	public String getLatitude() {
		return latitude;
	}
}
