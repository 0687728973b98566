/*
 * Serializable office entry as received, with address, string coordinates, hour shift, type,
 * images and rates strings, and a WorkTime array for its schedule.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class OfficeItemResponse implements Serializable {
    public static final long serialVersionUID = 1L;


    public Long id;
    public Boolean deleted;
    public Long fullAddressId;
    public FullAddress fullAddress;
    public String address;
    public String latitude;
    public String longitude;
    public Integer timeShiftInHour;
    public String subwayStation;
    public String description;
    public Boolean reduced;
    public Boolean canDeliverCards;
    public String label;

    public String typeName;
    public Integer typeId;

    /**
     * images and rates arrive here as single strings; OfficeStatusItem carries them as arrays.
     */
    public String images;
    public String rates;

    public WorkTime[] workTime;

}
