/*
 * Serializable office status: id, status, work time, rates, image strings and closeInTime.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class OfficeStatusItem implements Serializable {

    public static final long serialVersionUID = 1L;

    public Long id;
    public Long status;
    public WorkTime workTime;
    public OfficeRates[] rates;
    public String[] images;
    public Long closeInTime;

}
