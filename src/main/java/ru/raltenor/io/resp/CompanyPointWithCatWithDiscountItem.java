/*
 * Concrete CompanyDiscountPoint whose fields all map to cpwc_ prefixed columns, so point, company
 * and discount values come from one naming scheme. Each overridden getter returns its public field
 * unchanged, which lets code written against CompanyDiscountPoint or LengthCalculator use it just
 * like CompanyDiscountWithLength.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class CompanyPointWithCatWithDiscountItem extends CompanyDiscountPoint implements Serializable {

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
    public Long getCompanyId() {
        return companyId;
    }

    @Override
    public String getCompanyName() {
        return companyName;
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

    @ParserUtils.CursorField(fieldName = "cpwc_company_point_id")
    public Long companyPointId;

    @ParserUtils.CursorField(fieldName = "cpwc_latitude")
    public String latitude;

    @ParserUtils.CursorField(fieldName = "cpwc_longitude")
    public String longitude;

    @ParserUtils.CursorField(fieldName = "cpwc_company_id")
    public Long companyId;

    @ParserUtils.CursorField(fieldName = "cpwc_company_name")
    public String companyName;

    @ParserUtils.CursorField(fieldName = "cpwc_company_point_address")
    public String address;

    /**
     * cardTypes is the JSON text parsed by createCardTypeItems; if it is null or empty, that parse
     * returns null rather than an empty array, so callers must check the result.
     */
    @ParserUtils.CursorField(fieldName = "cpwc_card_types")
    public String cardTypes;

    @ParserUtils.CursorField(fieldName = "cpwc_card_type_ids")
    public String cardTypeIds;

    /**
     * Boxed bounds: a null value stays null, and callers must check before unboxing to avoid a
     * NullPointerException.
     */
    @ParserUtils.CursorField(fieldName = "cpwc_min_d")
    public Double minD;

    @ParserUtils.CursorField(fieldName = "cpwc_max_d")
    public Double maxD;
}
