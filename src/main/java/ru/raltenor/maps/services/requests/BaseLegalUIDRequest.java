/*
 * Base for the map requests. It builds a user agent with release type "release", takes the device
 * UUID from RaltenorMaps.Options.applicationUid, and puts URLS.URL_BASE in front of the route.
 */
package ru.raltenor.maps.services.requests;

import android.content.Context;

import ru.raltenor.base.services.UserAgentBuilder;
import ru.raltenor.base.services.requests.BaseUIDRequest;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.URLS;
import ru.raltenor.utils.Logger;

abstract public class BaseLegalUIDRequest extends BaseUIDRequest {

    @Override
    public String createUserAgent(Context context) {
        // Any exception while building the user agent is logged with Logger.e, and the method then
        // returns null.
        try {
            String type = "release".toLowerCase();

            return new UserAgentBuilder(context)
                    .setReleaseType(type)
                    .build();

        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    public String getBaseUrl() {
        return URLS.URL_BASE;
    }

    @Override
    public String getDeviceUUID(Context context) {
        return RaltenorMaps.Options.applicationUid;
    }

    @Override
    public String getUrl() {
        // The route comes from the parent's getUrl. Overriding getBaseUrl therefore changes the
        // host part of every URL built here.
        String route = super.getUrl();
        return getBaseUrl() + route;
    }

}
