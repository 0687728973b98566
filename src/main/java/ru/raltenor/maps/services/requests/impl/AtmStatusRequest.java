/*
 * Request for the status of the ATMs whose ids are given, sent as the id list parameter. Its
 * address is the base URL, then RaltenorMaps.Options.prefixBefore, then the atm_status/1.1 route.
 */
package ru.raltenor.maps.services.requests.impl;

import java.util.List;

import ru.raltenor.base.services.requests.Param;
import ru.raltenor.base.services.requests.Request;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;

@Request(url = "")
public class AtmStatusRequest extends BaseLegalUIDRequest {

    @Param
    public List<String> id;

    public AtmStatusRequest(List<String> ids) {
        this.id = ids;
    }

    @Override
    public String getUrl() {
        String route = RaltenorMaps.Options.prefixBefore + "/atm_status/1.1";
        return getBaseUrl() + route;
    }
}
