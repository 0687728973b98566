/*
 * Company point with coordinates, name, address and ids from cwl_ columns. It overrides only
 * getLatitude and getLongitude from LengthCalculator and, unlike CompanyDiscountWithLength, holds
 * no card type or discount data.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class CompanyWithLength extends LengthCalculator implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    /**
     * Uses the same cwl_ column names as CompanyDiscountWithLength, so both classes read these
     * values from identically named columns.
     */
    @ParserUtils.CursorField(fieldName = "cwl_company_point_id")
    public Long companyPointId;

    @ParserUtils.CursorField(fieldName = "cwl_latitude")
    public String latitude;

    @ParserUtils.CursorField(fieldName = "cwl_longitude")
    public String longitude;

    @ParserUtils.CursorField(fieldName = "cwl_name")
    public String companyName;

    @ParserUtils.CursorField(fieldName = "cwl_address")
    public String address;

    @ParserUtils.CursorField(fieldName = "cwl_company_id")
    public Long companyId;
}
