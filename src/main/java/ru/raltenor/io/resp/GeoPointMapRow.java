/*
 * Map point for an ATM or an office, read from columns through CursorField tags. Helpers turn it
 * into map coordinates, a display address and a status icon. The alive, cash_in and is_terminal
 * flags are stored as strings and tested against RaltenorContract.BaseEntity.TRUE_VALUE. Office
 * status codes are read with the constants from GeoPointRow.
 */
package ru.raltenor.io.resp;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.utils.project.ParserUtils;

public class GeoPointMapRow implements Serializable {

    public static final long serialVersionUID = 1;

    @ParserUtils.CursorField(fieldName = "atm_id")
    public Long atmId;

    @ParserUtils.CursorField(fieldName = "alive")
    public String alive;

    @ParserUtils.CursorField(fieldName = "cash_in")
    public String cashin;

    @ParserUtils.CursorField(fieldName = "organization")
    public String organization;

    @ParserUtils.CursorField(fieldName = "address")
    public String address;

    @ParserUtils.CursorField(fieldName = "street")
    public String street;

    @ParserUtils.CursorField(fieldName = "street_number")
    public String streetNumber;

    @ParserUtils.CursorField(fieldName = "full_address")
    public String fullAddress;

    @ParserUtils.CursorField(fieldName = "is_terminal")
    public String isTerminal;

    @ParserUtils.CursorField(fieldName = "label")
    public String label;

    @ParserUtils.CursorField(fieldName = "latitude")
    public Double latitude;

    @ParserUtils.CursorField(fieldName = "longitude")
    public Double longitude;

    @ParserUtils.CursorField(fieldName = "office_status")
    public Integer officeStatus;

    @ParserUtils.CursorField(fieldName = "office_id")
    public Long officeId;

    /**
     * Typed point kind; getStatusImageId accepts only ATM or OFFICE here.
     */
    @ParserUtils.CursorField(fieldName = "representation_type")
    public GeoPointsProvider.GeoPointType geoPointType;

    /**
     * Both coordinates are unboxed, so latitude and longitude must be non-null before this call.
     */
    public LatLng createLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * When fullAddress is non-null, the result joins street and streetNumber with a space;
     * otherwise it returns address. A null street part shows as "null" in the joined text.
     */
    public String getAddress() {
        return fullAddress != null ? street + " " + streetNumber : address;
    }

    /**
     * Picks the semaphore icon. ATMs get green when alive and red otherwise. For offices, status 0
     * maps to green, 1 and 2 to yellow, and 3 to 6 to red; for example, officeStatus 2 gives
     * yellow. A null or unmatched office status gives null. Any other point type, including null,
     * throws UnsupportedOperationException.
     */
    public Integer getStatusImageId() {
        if (GeoPointsProvider.GeoPointType.ATM == this.geoPointType) {
            return isAlive() ? R.drawable.ic_semaphore_green : R.drawable.ic_semaphore_red;
        } else if (GeoPointsProvider.GeoPointType.OFFICE == this.geoPointType) {
            // This guard is needed because switching on a null Integer would unbox it and throw.
            if (this.officeStatus == null) {
                return null;
            }
            switch (this.officeStatus) {
                case GeoPointRow.OFFICE_STATUS_IS_OPEN: {
                    return R.drawable.ic_semaphore_green;
                }
                case GeoPointRow.OFFICE_STATUS_CLOSED_IN_HOUR:
                case GeoPointRow.OFFICE_STATUS_CLOSED_IN_HOUR_TO_LUNCH: {
                    return R.drawable.ic_semaphore_yellow;
                }
                case GeoPointRow.OFFICE_STATUS_CLOSED:
                case GeoPointRow.OFFICE_STATUS_CLOSED_HOLIDAY:
                case GeoPointRow.OFFICE_STATUS_CLOSED_TO_LUNCH:
                case GeoPointRow.OFFICE_STATUS_CLOSED_BY_TECHNICAL_CAUSE: {
                    return R.drawable.ic_semaphore_red;
                }
            }
        } else {
            throw new UnsupportedOperationException();
        }
        // Reached only for offices whose status matched no case.
        return null;
    }

    /**
     * equals is called on the constant, so a null alive counts as false; the two helpers below
     * behave the same way.
     */
    public boolean isAlive() {
        return RaltenorContract.BaseEntity.TRUE_VALUE.equals(alive);
    }

    public boolean isTerminal() {
        return RaltenorContract.BaseEntity.TRUE_VALUE.equals(isTerminal);
    }

    public boolean isCashin() {
        return RaltenorContract.BaseEntity.TRUE_VALUE.equals(cashin);
    }

}
