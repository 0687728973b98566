/*
 * Request for bank objects with no parameters. Its address is the base URL, then
 * RaltenorMaps.Options.prefixBefore, then bank_objects/2.0, the same route GeoPointsUpdateRequest
 * uses.
 */
package ru.raltenor.maps.services.requests.impl;

import ru.raltenor.base.services.requests.Request;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;

@Request(url = "")
public class GeoPointsRequest extends BaseLegalUIDRequest {

    public GeoPointsRequest() {
    }

    @Override
    public String getUrl() {
        String route = RaltenorMaps.Options.prefixBefore + "/bank_objects/2.0";
        return getBaseUrl() + route;
    }
}
