/*
 * Response holding an array of BicBank entries plus an update time string, exposed through
 * UpdateTimeGetter.
 */
package ru.raltenor.io.resp;

public class BicResponse extends ErrorCodeHolder implements UpdateTimeGetter {

    public static final long serialVersionUID = 1L;

    public String updateTime;

    public BicBank[] bankInfo;

    @Override
    public String getUpdateTime() {
        return this.updateTime;
    }
}
