/*
 * Point record with id, structured address, work schedule and string coordinates; no field has a
 * column annotation.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class DiscountPoint implements Serializable {
	public static final long serialVersionUID = 1L;

	public Long id;
	public FullAddress address;
	public String workSchedule;
	public String longitude;
	public String latitude;
	
}
