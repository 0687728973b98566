/*
 * Serializable ATM record filled from JSON and from cursor columns; isTerminal compares type with
 * the TYPE_ constants.
 */
package ru.raltenor.io.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.raltenor.utils.project.ParserUtils;

public class AtmItem implements Serializable {


	public static final String TYPE_CIT = "CIT";
	public static final String TYPE_ATM = "ATM";
	public static final long serialVersionUID = 1L;
	/**
	 * The JSON key is "id" while the cursor column is "atm_id".
	 */
	@SerializedName("id")
    @ParserUtils.CursorField(fieldName = "atm_id")
	public Long atmId;
	@ParserUtils.CursorField(fieldName = "organization")
	public String companyName;
	@ParserUtils.CursorField(fieldName = "address")
	public String address;
	@ParserUtils.CursorField(fieldName = "full_address")
	public FullAddress fullAddress;
	@ParserUtils.CursorField(fieldName = "address_add_info")
	public String addressAddInfo;
	@ParserUtils.CursorField(fieldName = "latitude")
	public String latitude;
	@ParserUtils.CursorField(fieldName = "longitude")
	public String longitude;
	@ParserUtils.CursorField(fieldName = "atm_work_time")
	public String workScheduler;
	@ParserUtils.CursorField(fieldName = "notes_info")
	public List notesInfo;
	/**
	 * Tied to the "is_terminal" column; isTerminal is true only when the value equals TYPE_CIT, so
	 * TYPE_ATM or null gives false.
	 */
	@ParserUtils.CursorField(fieldName = "is_terminal")
	public String type;
	@ParserUtils.CursorField(fieldName = "cash_in")
	public Boolean cashIn;
	/**
	 * distanceFromMe and deleted have no cursor column annotation.
	 */
	public String distanceFromMe;
	public Boolean deleted;

	public boolean isTerminal() {
		return TYPE_CIT.equals(type);
	}
}
