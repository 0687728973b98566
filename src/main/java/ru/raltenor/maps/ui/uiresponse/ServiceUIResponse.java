package ru.raltenor.maps.ui.uiresponse;

import ru.raltenor.maps.services.responses.geopoints.ServiceLinkJoinServiceItem;

/**
 * Services offered by one office, read from its service links; null or empty when it has none.
 */
public class ServiceUIResponse {

    public ServiceLinkJoinServiceItem[] serviceItems;

    public ServiceUIResponse() {
    }
}
