/*
 * One company point with an address, coordinates kept as strings, a work schedule and contacts;
 * getLength measures how far the point lies from a given location.
 */
package ru.raltenor.io.resp;

import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.utils.ParserUtils;

public class CompanyPointItem implements Serializable {

	private static final long serialVersionUID = 1L;

	@ParserUtils.CursorField(fieldName = "cp_company_point_id")
	public Long id;

	@ParserUtils.CursorField(fieldName = "cp_company_id")
	public Long companyId;

	@ParserUtils.CursorField(fieldName = "c_name")
	public String companyName;

	@ParserUtils.CursorField(fieldName = "cp_full_address")
	public FullAddress fullAddress;

	@ParserUtils.CursorField(fieldName = "cp_address")
	public String address;

	@ParserUtils.CursorField(fieldName = "cp_latitude")
	public String latitude;

	@ParserUtils.CursorField(fieldName = "cp_longitude")
	public String longitude;

	@ParserUtils.CursorField(fieldName = "cp_work_schedule")
	public String workSchedule;

	@ParserUtils.CursorField(fieldName = "cp_contacts")
	public String contactsString;

	/**
	 * contacts has no column name, unlike contactsString, which maps to cp_contacts.
	 */
	public Object contacts;

    /**
     * Returns the distance in metres from Location.distanceBetween, cast to long so the fraction
     * is cut off, e.g. 1234.9 becomes 1234. Returns -1 when the location is null or either
     * coordinate is empty, and throws NumberFormatException when a coordinate is not a number.
     */
    public long getLength(Location lastBestLocation) {
        long l = -1;

        if (lastBestLocation != null && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            float[] results = new float[1];
            Location.distanceBetween(lastBestLocation.getLatitude(),
                    lastBestLocation.getLongitude(), Double.parseDouble(latitude),
                    Double.parseDouble(longitude), results);
            l = (long) results[0];
        }
        return l;
    }
}
