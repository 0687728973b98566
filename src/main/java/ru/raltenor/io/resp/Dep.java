/*
 * Serializable holder for one deposit's terms and state. Dates and the current sum are kept as
 * strings, while the start sum, rate, charged percent and minimum top-up are numeric.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class Dep implements Serializable {

    public static final long serialVersionUID = 1;

    public String dateEndNow;
    public String dateStartNow;

    public String accCode;
    public String bankOfficeAddress;
    public Long bankOfficeId;
    public Double chargedPercent;
    public String currency;
    public String currentSum;
    public String dateEnd;
    public String dateStart;
    public Double paidInMinSum;
    public String percentAccCode;
    public Boolean percentAtTheEnd;
    public Integer period;
    public Double rate;
    public Double startSum;
    public Integer typeId;
    public String typeName;


}
