/*
 * Database row for one map point, either an ATM or an office, with address, coordinates, schedule,
 * status and sync fields. Most yes/no flags are stored as the strings "1" or "0" and read back
 * through isAlive, isCashin and isTerminal. The key joins atm_id and office_id through
 * createPrimaryKey, which getPrimaryKey uses when _id is empty. Table names the columns for
 * queries. equals and hashCode use only _id, geoPointType, deleted, latitude and longitude.
 */
package ru.raltenor.maps.services.responses.geopoints;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;
import ru.raltenor.maps.R;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;

@DatabaseTable
public class GeoPoint implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * TRUE_VALUE is "1" and FALSE_VALUE is "0". The string flags are compared to TRUE_VALUE
     * ignoring case, so null or any other text reads as false.
     */
    public static final String TRUE_VALUE = String.valueOf(1);
    public static final String FALSE_VALUE = String.valueOf(0);
    public static final int TRUE_VALUE_INT = 1;
    public static final int FALSE_VALUE_INT = 0;

    public static final String CASHIER_RESPONSIBILITY = "1";
    /** Клерк */
    public static final String CLERK_RESPONSIBILITY = "2";

    @DatabaseField(primaryKey = true)
    public String _id; // id = atm_id + "_" + office_id

    @DatabaseField(canBeNull = true)
    public String geoPointType; //ATM | OFFICE

    @DatabaseField
    public String deleted;

    @DatabaseField
    public String country;
    @DatabaseField
    public String street;
    @DatabaseField
    public String streetNumber;
    @DatabaseField
    public String settlement;
    @DatabaseField
    public String local;

    @DatabaseField
    public String postCode;
    /**
     * getAddress uses whether this is non-null to choose between street plus streetNumber and the
     * plain address.
     */
    @DatabaseField(canBeNull = true)
    public String fullAddress;
    @DatabaseField
    public String address;
    @DatabaseField
    public String addressNormalized;
    @DatabaseField
    public String addressAddInfo;

    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;
    @DatabaseField
    public Float distanceFromMe;

    @DatabaseField
    public String label;
    @DatabaseField
    public String workScheduler;

    @DatabaseField
    public String notesInfo;

    /**
     * atm_id and office_id start as null. getPrimaryKey treats null or non-positive values as
     * absent.
     */
    @DatabaseField(canBeNull = true, uniqueOnConflictReplace = true)
    public Long atm_id = null;
    @DatabaseField(fieldName = "isTerminal")
    public String isTerminal;
    @DatabaseField(fieldName = "cashIn")
    public String cashIn;

    @DatabaseField(canBeNull = true, uniqueOnConflictReplace = true)
    public Long office_id = null;
    @DatabaseField
    public Integer timeShiftInHour;
    @DatabaseField
    public String officeImages;
    @DatabaseField
    public String officeRates;
    /** Статус отделения/офиса 0 - работает, 1 - перерыв 15мин, 2 - перерыв обеденный, 3 - выходной, 4 - сегодня не работает, 5 - не работает, 6 - отсутствующие в пред списке */
    @DatabaseField
    public Integer officeStatus;
    @DatabaseField
    public String officeStatusWorkTime;
    @DatabaseField
    public Long officeCloseInTime;
    @DatabaseField
    public String cashierSchedule;
    @DatabaseField
    public String cashierLunchTime;
    @DatabaseField
    public String clerkSchedule;
    @DatabaseField
    public String clerkLunchTime;
    @DatabaseField
    public String description;

    @DatabaseField
    public Boolean reduced;

    @DatabaseField
    public String companyName;

    @DatabaseField
    public String workTime;

    @DatabaseField
    public Integer serviceId;
    @DatabaseField
    public String typeName;
    @DatabaseField
    public Integer typeId;

    @DatabaseField
    public Long mapRegionId;

    @DatabaseField
    public String synced;

    @DatabaseField
    public String alive;

    public GeoPoint() {
    }


    /**
     * Column-name constants that match the annotated field names, for use in queries and
     * selections.
     */
    public static class Table {
        public static final String ID = "_id";
        public static final String ATM_ID = "atm_id";
        public static final String OFFICE_ID = "office_id";

        public static final String DISTANCE_FROM_ME = "distanceFromMe";
        public static final String ADDRESS_NORMALIZED = "addressNormalized";
        public static final String CASHIN = "cashIn";
        public static final String GEOPOINT_TYPE = "geoPointType";
        public static final String IS_TERMINAL = "isTerminal";
        public static final String LABEL = "label";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String OFFICE_STATUS = "officeStatus";
        public static final String SETTLEMENT = "settlement";
        public static final String ALIVE = "alive";
    }


    /**
     * String concatenation writes null ids as "null", so createPrimaryKey(5L, null) returns
     * "5_null".
     */
    public static String createPrimaryKey(Long atm_id, Long office_id) {
        return atm_id + "_" + office_id;
    }

    /**
     * Unboxing throws NullPointerException if latitude or longitude is null.
     */
    public LatLng createLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a GeoPoint.
        if (o == null || GeoPoint.class != o.getClass()) return false;

        GeoPoint geoPoint = (GeoPoint) o;

        if (_id != null ? !_id.equals(geoPoint._id) : geoPoint._id != null) return false;
        if (geoPointType != null ? !geoPointType.equals(geoPoint.geoPointType) : geoPoint.geoPointType != null) return false;
        if (deleted != null ? !deleted.equals(geoPoint.deleted) : geoPoint.deleted != null) return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
        if (latitude != null ? !latitude.equals(geoPoint.latitude) : geoPoint.latitude != null) return false;
        return longitude != null ? longitude.equals(geoPoint.longitude) : geoPoint.longitude == null;

    }

    /**
     * When fullAddress is set, null parts are written as "null": street "Main" with a null
     * streetNumber gives "Main null".
     */
    public String getAddress() {
        return this.fullAddress != null ? (street + " " + streetNumber) : this.address;
    }

    /**
     * A non-empty _id wins. Otherwise a positive atm_id or office_id is enough to build a key, so
     * atm_id 0 and office_id 7 give "0_7". With neither, the result is null.
     */
    public String getPrimaryKey() {
        if (!TextUtils.isEmpty(_id)) {
            return _id;
        }
        if ((atm_id != null && atm_id > 0) || (office_id != null && office_id > 0)) {
            return GeoPoint.createPrimaryKey(atm_id, office_id);
        }
        return null;
    }

    /**
     * For ATMs only the alive flag matters. For offices, officeStatus 0 shows the working icon,
     * 1–2 the 15-minute icon and 3–6 the not-working icon. A null or any other status returns
     * null. A point that is neither ATM nor OFFICE throws UnsupportedOperationException.
     */
    public Integer getStatusImageId() {
        if (isAtm()) {
            if (isAlive()) {
                return R.drawable.maps_ic_work;
            } else {
                return R.drawable.maps_ic_dont_work;
            }
        } else if (isOffice()) {
            if (officeStatus == null) {
                return null;
            }
            switch (officeStatus) {
                case 0: {
                    return R.drawable.maps_ic_work;
                }
                case 1:
                case 2: {
                    return R.drawable.maps_ic_15_min;
                }
                case 3:
                case 4:
                case 5:
                case 6: {
                    return R.drawable.maps_ic_dont_work;
                }
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return null;
    }


    /**
     * Combines the same five fields as equals with the multiplier 31, so points that are equal
     * also hash the same.
     */
    @Override
    public int hashCode() {
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (geoPointType != null ? geoPointType.hashCode() : 0);
        result = 31 * result + (deleted != null ? deleted.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    public boolean isAlive() {
        return TRUE_VALUE.equalsIgnoreCase(alive);
    }

    /**
     * geoPointType is compared to the enum name ignoring case, so "atm" also counts; a null type
     * gives false.
     */
    public boolean isAtm() {
        return GeoPointType.ATM.name().equalsIgnoreCase(geoPointType);
    }

    public boolean isCashin() {
        return TRUE_VALUE.equalsIgnoreCase(cashIn);
    }

    public boolean isOffice() {
        return GeoPointType.OFFICE.name().equalsIgnoreCase(geoPointType);
    }

    /**
     * A point is a terminal only if it is an ATM and its isTerminal flag reads "1".
     */
    public boolean isTerminal() {
        return GeoPointType.ATM.name().equalsIgnoreCase(geoPointType) && TRUE_VALUE.equalsIgnoreCase(isTerminal);
    }
}
