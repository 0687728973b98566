/*
 * Concrete CompanyDiscountPoint whose location, address and company fields map to cwl_ prefixed
 * columns and whose card type and discount bounds map to d_ prefixed columns. Each getter returns
 * its public field unchanged, including getLatitude and getLongitude for LengthCalculator.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class CompanyDiscountWithLength extends CompanyDiscountPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public Long getCompanyPointId() {
        return companyPointId;
    }

    @Override
    public String getAddress() {
        return address;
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
    public Double getMinD() {
        return minD;
    }

    @Override
    public Double getMaxD() {
        return maxD;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public Long getCompanyId() {
        return companyId;
    }

    @ParserUtils.CursorField(fieldName = "cwl_latitude")
    public String latitude;

    @ParserUtils.CursorField(fieldName = "cwl_longitude")
    public String longitude;

    @ParserUtils.CursorField(fieldName = "cwl_company_point_id")
    public Long companyPointId;

    @ParserUtils.CursorField(fieldName = "cwl_address")
    public String address;

    /**
     * cardTypes holds the JSON text that createCardTypeItems parses into DiscountCardTypeItem[][],
     * while cardTypeIds stays a plain string that nothing here parses.
     */
    @ParserUtils.CursorField(fieldName = "d_card_types")
    public String cardTypes;

    @ParserUtils.CursorField(fieldName = "d_card_type_ids")
    public String cardTypeIds;

    /**
     * minD and maxD are boxed, so a missing value stays null and unboxing it into a double throws
     * NullPointerException.
     */
    @ParserUtils.CursorField(fieldName = "d_min_d")
    public Double minD;

    @ParserUtils.CursorField(fieldName = "d_max_d")
    public Double maxD;

    @ParserUtils.CursorField(fieldName = "cwl_name")
    public String companyName;

    @ParserUtils.CursorField(fieldName = "cwl_company_id")
    public Long companyId;
}
