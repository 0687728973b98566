package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

/**
 * Live office status. The status codes match GeoPoint.officeStatus, and closeInTime is stored as
 * officeCloseInTime.
 */
public class OfficeStatusItem implements Serializable {
    public static final long serialVersionUID = 1L;


    public Long id;
    /** 0 - работает, 1 - перерыв 15мин, 2 - перерыв обеденный, 3 - выходной, 4 - сегодня не работает, 5 - не работает, 6 - отсутствующие в пред списке */
    public Integer status;
    public Long closeInTime;
    public WorkTime workTime;

    public String[] images;

    public OfficeRates[] rates;

}
