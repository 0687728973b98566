/*
 * Adds a uid form parameter, filled from getDeviceUUID just before the base class builds the
 * request.
 */
package ru.raltenor.base.services.requests;

import android.content.Context;

public abstract class BaseUIDRequest extends BaseRequest {
    @Param
    public String uid;

    @Override
    public okhttp3.Request getRequest(final Context context) {
        uid = getDeviceUUID(context);
        return super.getRequest(context);
    }

    public abstract String getDeviceUUID(Context context);
}
