/*
 * Raw geo point row read from columns through CursorField tags, keeping most values as strings. It
 * also holds the office status codes shared with GeoPointMapRow. hasData tells whether a row
 * carries any content at all.
 */
package ru.raltenor.io.resp;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils;

public class GeoPointRow implements Serializable, HasDataInterface {

    /**
     * Office status codes run from 0 to 6. GeoPointMapRow groups 0 as open, 1 and 2 as closing
     * soon, and 3 to 6 as closed.
     */
    public static final int OFFICE_STATUS_IS_OPEN = 0;

    public static final int OFFICE_STATUS_CLOSED_IN_HOUR_TO_LUNCH = 1;

    public static final int OFFICE_STATUS_CLOSED_IN_HOUR = 2;

    public static final int OFFICE_STATUS_CLOSED_TO_LUNCH = 3;

    public static final int OFFICE_STATUS_CLOSED = 4;

    public static final int OFFICE_STATUS_CLOSED_HOLIDAY = 5;

    public static final int OFFICE_STATUS_CLOSED_BY_TECHNICAL_CAUSE = 6;

    public static final long serialVersionUID = 1;

    @ParserUtils.CursorField(fieldName = "office_id")
    public Long officeId;

    /**
     * Held as a String here, unlike the Integer officeStatus in GeoPointMapRow, so the int
     * constants above cannot be compared with it directly.
     */
    @ParserUtils.CursorField(fieldName = "office_status")
    public String officeStatus;

    @ParserUtils.CursorField(fieldName = "office_close_in_time")
    public String officeCloseInTime;

    @ParserUtils.CursorField(fieldName = "update_time_of_status")
    public Long updateTimeOfStatus;

    @ParserUtils.CursorField(fieldName = "atm_id")
    public Long atmId;

    @ParserUtils.CursorField(fieldName = "alive")
    public String alive;

    @ParserUtils.CursorField(fieldName = "organization")
    public String organization;

    @ParserUtils.CursorField(fieldName = "representation_type")
    public String geoPointType;

    @ParserUtils.CursorField(fieldName = "address")
    public String address;

    @ParserUtils.CursorField(fieldName = "street")
    public String street;

    @ParserUtils.CursorField(fieldName = "street_number")
    public String streetNumber;

    @ParserUtils.CursorField(fieldName = "settlement")
    public String settlement;

    @ParserUtils.CursorField(fieldName = "latitude")
    public String latitude;

    @ParserUtils.CursorField(fieldName = "longitude")
    public String longitude;

    @ParserUtils.CursorField(fieldName = "label")
    public String label;

    /**
     * A Long here, while GeoPointMapRow reads the same column as a String.
     */
    @ParserUtils.CursorField(fieldName = "is_terminal")
    public Long isTerminal;

    /**
     * Returns true as soon as any one field is set: atmId or officeId greater than zero, or any of
     * alive, organization, address, geoPointType, street, streetNumber, settlement, latitude,
     * longitude, officeStatus or officeCloseInTime non-empty. Because && binds tighter than ||,
     * each null check pairs with its emptiness check before the ORs. label, isTerminal and
     * updateTimeOfStatus are not consulted, so a row with atmId 0 and only a label returns false.
     */
    @Override
    public boolean hasData() {
        return this.atmId != null && this.atmId > 0 || this.officeId != null && this.officeId > 0 || this.alive != null
                && !TextUtils.isEmpty(this.alive) || this.organization != null && !TextUtils.isEmpty(this.organization) || this.address != null
                && !TextUtils.isEmpty(this.address) || this.geoPointType != null && !TextUtils.isEmpty(this.geoPointType) || this.street != null
                && !TextUtils.isEmpty(this.street) || this.streetNumber != null && !TextUtils.isEmpty(this.streetNumber) || this.settlement != null
                && !TextUtils.isEmpty(this.settlement) || this.latitude != null && !TextUtils.isEmpty(this.latitude) || this.longitude != null
                && !TextUtils.isEmpty(this.longitude) || this.officeStatus != null && !TextUtils.isEmpty(this.officeStatus) || this.officeCloseInTime != null
                && !TextUtils.isEmpty(this.officeCloseInTime);
    }

}
