/*
 * Serializable office record mapped from two sources. Gson reads it through SerializedName, and
 * ParserUtils reads cursor columns named by CursorField. Only address and description carry
 * FormField labels, with nameOrder 1 and 2. Fields without CursorField, from deleted through
 * canDeliverCards, have no column named here.
 */
package ru.raltenor.io.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.utils.project.ParserUtils;

public class OfficeItem implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * The JSON key "id" fills office_id through Gson's SerializedName, while the cursor column is
     * office_id.
     */
    @SerializedName("id") @ParserUtils.CursorField(fieldName = "office_id")
    public Long office_id;
    @ParserUtils.CursorField(fieldName = "latitude")
    public String latitude;
    @ParserUtils.CursorField(fieldName = "longitude")
    public String longitude;
    @ParserUtils.CursorField(fieldName = "address")
    @FormWidget.FormField(nameId = R.string.address, nameOrder= 1)
    public String address;
    /**
     * A nested FullAddress object mapped to the full_address column.
     */
    @ParserUtils.CursorField(fieldName = "full_address")
    public FullAddress fullAddress;
    /**
     * These six fields carry no CursorField annotation.
     */
    public Boolean deleted;
    public String subwayStation;
    public Boolean reduced;
    public Integer typeId;
    public String typeName;
    public Boolean canDeliverCards;
    @ParserUtils.CursorField(fieldName = "description")
    @FormWidget.FormField(nameId = R.string.info_add, nameOrder= 2)
    public String description;
    /**
     * Images and rates are single String columns here, whereas OfficeStatusItem holds images as a
     * String array and rates as an OfficeRates array.
     */
    @ParserUtils.CursorField(fieldName = "office_images")
    public String images;
    @ParserUtils.CursorField(fieldName = "office_rates")
    public String rates;
    @ParserUtils.CursorField(fieldName = "time_shift_in_hour")
    public Integer timeShiftInHour;
    @ParserUtils.CursorField(fieldName = "label")
    public String label;

    /**
     * A list of WorkTime entries under the office_array_work_time column.
     */
    @ParserUtils.CursorField(fieldName = "office_array_work_time")
    public List<WorkTime> workTime;
}
