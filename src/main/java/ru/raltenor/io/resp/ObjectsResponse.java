/*
 * Response bundling offices, ATMs, services and service links with an update-time string.
 * getUpdateTime exposes that string through UpdateTimeGetter.
 */
package ru.raltenor.io.resp;

public class ObjectsResponse extends ErrorCodeHolder implements UpdateTimeGetter {
    public static final long serialVersionUID = 1L;
    public OfficeItem[] offices;
    public AtmItem[] atmList;
    public ServiceItem[] services;
    public ServiceLinkItem[] serviceLinks;
    public String updateTime;

    @Override
    public String getUpdateTime() {
        return updateTime;
    }
}
