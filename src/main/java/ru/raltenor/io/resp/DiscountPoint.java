/*
 * A discount point with string coordinates, a FullAddress, a work schedule and an id, none of them
 * mapped to cursor columns.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class DiscountPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	public String latitude;

	public String longitude;

	public FullAddress address;

	public String workSchedule;

	public Long id;
}
