/*
 * Company point record whose getLength measures the distance from a given Location to the point's
 * stored string coordinates.
 */
package ru.raltenor.discounts.io.resp;

import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CompanyPointItem implements Serializable {
	public static final long serialVersionUID = 1L;

	@CursorField(fieldName = "c_name")
	public String companyName;
	
	@CursorField(fieldName = "cp_company_point_id")
	public Long id;
	@CursorField(fieldName = "cp_company_id")
	public Long companyId;
	@CursorField(fieldName = "cp_address")
	public String address;
	@CursorField(fieldName = "cp_full_address")
	public FullAddress fullAddress;
	/**
	 * contactsString is paired with the column; contacts, typed as Object, has no annotation.
	 */
	@CursorField(fieldName = "cp_contacts")
	public String contactsString;
	public Object contacts;
	@CursorField(fieldName = "cp_work_schedule")
	public String workSchedule;
	@CursorField(fieldName = "cp_longitude")
	public String longitude;
	@CursorField(fieldName = "cp_latitude")
	public String latitude;

	/**
	 * Parses the string latitude and longitude and asks Location.distanceBetween for the distance
	 * in meters, truncated to a long.
	 */
	public long getLength(Location location) {
		// Returns -1 when the location is null or either coordinate is empty, so a missing
		// distance differs from a real one of zero or more. A non-empty but non-numeric coordinate
		// makes Double.parseDouble throw NumberFormatException.
		if (null == location
				|| TextUtils.isEmpty(latitude)
				|| TextUtils.isEmpty(longitude)) {
			return -1;
		}
		float[] results = new float[1];
		Location.distanceBetween(
				location.getLatitude(), location.getLongitude(),
				Double.parseDouble(latitude), Double.parseDouble(longitude),
				results);
		// The cast drops the fraction: 152.8 meters becomes 152.
		return (long)results[0];
	}

}
