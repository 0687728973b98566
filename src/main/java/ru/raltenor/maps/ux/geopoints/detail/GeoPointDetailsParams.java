/*
 * Holds the parameters for the geo point details dialog and decides whether the target is an ATM
 * or an office, either from the loaded point's type or from a bare id.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.os.ResultReceiver;

import ru.raltenor.base.fragment.BaseParams;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;

public class GeoPointDetailsParams extends BaseParams {
    /**
     * Id value treated like null or 0, meaning no id.
     */
    public static final int NONE = -1;

    public GeoPoint geoPoint;
    public Long atmId;
    public Long officeId;
    public ResultReceiver resultReceiver;

    /**
     * The type name check ignores case. Without a matching point, an id counts only when it is set
     * and is neither 0 nor NONE; for example, atmId 42 gives true and -1 gives false.
     */
    public boolean isAtm() {
        if (geoPoint != null && GeoPointType.ATM.name().equalsIgnoreCase(geoPoint.geoPointType)) {
            return true;
        }
        return !(this.atmId == null || atmId == 0 || atmId == NONE);
    }

    public boolean isOffice() {
        if (geoPoint != null && GeoPointType.OFFICE.name().equalsIgnoreCase(geoPoint.geoPointType)) {
            return true;
        }
        return !(this.officeId == null || officeId == 0 || officeId == NONE);
    }
}
