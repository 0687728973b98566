/*
 * Request for the status of the offices whose ids are given, on the office_status/1.0 route under
 * the options prefix. It also sends show_images and show_rates flags.
 */
package ru.raltenor.maps.services.requests.impl;

import java.util.List;

import ru.raltenor.base.services.requests.Param;
import ru.raltenor.base.services.requests.Request;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

@Request(url = "")
public class OfficeStatusRequest extends BaseLegalUIDRequest {

    @Param
    public List<String> id;
    @Param
    public String show_images;
    @Param
    public String show_rates;

    /**
     * Each Boolean flag becomes GeoPoint.TRUE_VALUE ("1") or FALSE_VALUE ("0"). A null flag throws
     * NullPointerException when it is unboxed in the conditional.
     */
    public OfficeStatusRequest(List<String> ids, Boolean showImages, Boolean showRates) {
        this.id = ids;
        this.show_images = showImages ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
        this.show_rates = showRates ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
    }

    @Override
    public String getUrl() {
        String route = RaltenorMaps.Options.prefixBefore + "/office_status/1.0";
        return getBaseUrl() + route;
    }
}
