/*
 * Request for bank objects on the same bank_objects/2.0 route as GeoPointsRequest. It adds date
 * and time parameters, both marked @NothingIfNull.
 */
package ru.raltenor.maps.services.requests.impl;

import ru.raltenor.base.services.requests.NothingIfNull;
import ru.raltenor.base.services.requests.Param;
import ru.raltenor.base.services.requests.Request;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;

@Request(url = "")
public class GeoPointsUpdateRequest extends BaseLegalUIDRequest {

    @Param
    @NothingIfNull
    public String date;
    @Param
    @NothingIfNull
    public String time;

    /**
     * The one dateTime argument is copied into both date and time, so as built the two parameters
     * carry the same string.
     */
    public GeoPointsUpdateRequest(String dateTime) {
        this.date = dateTime;
        this.time = dateTime;
    }

    @Override
    public String getUrl() {
        String route = RaltenorMaps.Options.prefixBefore + "/bank_objects/2.0";
        return getBaseUrl() + route;
    }
}
