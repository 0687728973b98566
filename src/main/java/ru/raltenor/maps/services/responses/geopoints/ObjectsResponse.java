/*
 * Response to the bank-objects requests. It extends ErrorHolderResponse with an update time and
 * collections of offices, ATMs, services and service-to-office links.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.util.Collection;

import ru.raltenor.base.services.ErrorHolderResponse;

public class ObjectsResponse extends ErrorHolderResponse {
    public static final long serialVersionUID = 1L;

    public String updateTime;
    public Collection<OfficeItemResponse> offices;
    public Collection<AtmItemResponse> atmList;
    public Collection<ServiceItem> services;
    public Collection<ServiceLinkItem> serviceLinks;

}
