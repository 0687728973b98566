/*
 * Holds the map screen's selection parameters (a text filter, ATM and office id arrays and a
 * selected point), plus a snapshot of their previous values. The values travel nested in a Bundle
 * under one key through the inherited toBundle and fromBundle. Callers take a snapshot with
 * savePreviousParams and later call isNeedToChangeCameraPosition. That method returns true only
 * when the parameters are non-empty and differ from the snapshot.
 */
package ru.raltenor.ux.geopoints;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;

import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.ux.base.BaseParams;

public class GeoPointsParams extends BaseParams {

    private static final String EXTRA_PARAMS = "extra_geo_points_params";

    /**
     * строка для фильтра
     */
    public String filter;
    /**
     * список идентификаторов банкоматов
     */
    public long[] atmIds;
    /**
     * список идентификаторов офисов
     */
    public long[] officeIds;

    /**
     * выбранная точка
     */
    public GeoPointRow geoPointRow;

    /**
     * Snapshot set by savePreviousParams and compared field by field in equalsWithPrevious.
     */
    public String previousFilter;
    public long[] previousAtmIds;
    public long[] previousOfficeIds;
    public GeoPointRow previousGeoPointRow;

    static public Bundle writeToBundle(Bundle output, GeoPointsParams params) {
        output.putBundle(EXTRA_PARAMS, params.toBundle());
        return output;
    }

    /**
     * Builds a fresh instance, so the previous fields start out null.
     */
    static public Bundle writeToBundle(Bundle output, String filter, GeoPointRow geoPointRow, long[] atmIds, long[] officeIds) {
        GeoPointsParams params = new GeoPointsParams();
        params.filter = filter;
        params.atmIds = atmIds;
        params.officeIds = officeIds;
        params.geoPointRow = geoPointRow;
        return writeToBundle(output, params);
    }

    /**
     * Returns null when the bundle is null or lacks the nested params, so callers must handle a
     * missing value.
     */
    static public GeoPointsParams readFromBundle(Bundle input) {
        GeoPointsParams result = null;
        if (input != null && input.containsKey(EXTRA_PARAMS)) {
            result = new GeoPointsParams();
            result.fromBundle(input.getBundle(EXTRA_PARAMS));
        }
        return result;
    }

    /**
     * Example: after savePreviousParams with filter "bank", changing the filter to "atm" returns
     * true; leaving it unchanged returns false.
     */
    public boolean isNeedToChangeCameraPosition() {

        // без параметров позицию не трогаем
        if (isEmpty())
            return false;

        // если не изменилось - тоже ничего не будем вычислять
        if (equalsWithPrevious()) {
            return false;
        }

        // параметры изменились - надо переместиться
        return true;
    }

    public void savePreviousParams() {
        previousFilter = filter;
        // Arrays are copied, so later edits to atmIds or officeIds leave the snapshot unchanged;
        // the row is kept by reference, so its comparison relies on GeoPointRow.equals.
        previousAtmIds = copyLongArray(atmIds);
        previousOfficeIds = copyLongArray(officeIds);
        previousGeoPointRow = geoPointRow;
    }

    private long[] copyLongArray(long[] input) {
        long[] output;
        if (input == null) {
            output = null;
        } else {
            output = new long[input.length];
            System.arraycopy(input, 0, output, 0, input.length);
        }
        return output;
    }

    /**
     * Empty parameters never count as equal, even when the snapshot is empty too.
     */
    public boolean equalsWithPrevious() {
        return !isEmpty() && isFilterSame() && isAtmIdsSame() && isOfficeIdsSame() && isGeoPointRowSame();
    }

    private boolean isGeoPointRowSame() {
        if (geoPointRow == null && previousGeoPointRow == null)
            return true;

        if (geoPointRow != null && previousGeoPointRow != null)
            return geoPointRow.equals(previousGeoPointRow);
        return false;
    }

    /**
     * Arrays.equals treats two nulls as equal and compares elements in order, so the same ids in
     * another order count as different.
     */
    private boolean isAtmIdsSame() {
        return Arrays.equals(atmIds, previousAtmIds);

    }

    private boolean isOfficeIdsSame() {
        return Arrays.equals(officeIds, previousOfficeIds);
    }

    /**
     * Null and the empty string count as different here, although isEmpty treats both as empty.
     */
    private boolean isFilterSame() {
        if (filter == null && previousFilter == null)
            return true;

        if (filter != null && previousFilter != null)
            return filter.equals(previousFilter);
        return false;
    }

    /**
     * True when the filter is null or "" and no row or id array is set; an empty but non-null id
     * array makes this false.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(filter) && geoPointRow == null && atmIds == null && officeIds == null;
    }
}
