/*
 * Supplies Google Maps marker icons as BitmapDescriptor objects. Each drawable is decoded once and
 * cached by resource id, and the marker's vertical offset and pin height are cached the same way.
 * The color getters differ only in the drawable they pass to loadDescriptor.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;

import ru.raltenor.R;
import ru.raltenor.utils.Logger;

public class BitmapDescriptorHelper {
    private static final String TAG = BitmapDescriptorHelper.class.getSimpleName();
    private HashMap<Integer, BitmapDescriptor> descriptorCache = new HashMap<>();
    /**
     * Null means the offset has not been computed yet.
     */
    private Integer cachedYOffset = null;
    /**
     * Zero means the height is not computed yet, so a bitmap of height zero would be decoded again
     * on every call.
     */
    private int cachedPinHeight;
    private final Context context;

    public BitmapDescriptorHelper(Context context) {
        this.context = context;
    }

    /**
     * A cache hit returns the stored descriptor. If decoding or conversion throws, the error is
     * logged and null is returned without caching, so the next call tries again.
     */
    private BitmapDescriptor loadDescriptor(int id) {
        BitmapDescriptor descriptor = null;
        if (descriptorCache.containsKey(id)) {
            descriptor = descriptorCache.get(id);
        } else {
            try {
                Bitmap image = BitmapFactory.decodeResource(context.getResources(), id);
                descriptor = BitmapDescriptorFactory.fromBitmap(image);
                descriptorCache.put(id, descriptor);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return descriptor;
    }

    public BitmapDescriptor getOrange() {
        return loadDescriptor(R.drawable.ic_atm_marker_orange);
    }

    public BitmapDescriptor getGreen() {
        return loadDescriptor(R.drawable.ic_atm_marker_green);
    }

    public BitmapDescriptor getBlue() {
        return loadDescriptor(R.drawable.ic_atm_marker_blue);
    }

    public BitmapDescriptor getGreenOrange() {
        return loadDescriptor(R.drawable.ic_atm_marker_green_orange);
    }

    public BitmapDescriptor getBlueOrange() {
        return loadDescriptor(R.drawable.ic_atm_marker_blue_orange);
    }

    public int getYOffset() {
        if (cachedYOffset == null) {
            // The cast applies before doubling, so the fraction is dropped first: a ten_dip of
            // 26.25 px becomes 26, then 52.
            cachedYOffset = (int) context.getResources().getDimension(R.dimen.ten_dip) * 2;
        }
        return cachedYOffset;
    }

    public int getPinHeight() {
        if (cachedPinHeight == 0) {
            // The height is measured on the green marker only and used for every marker color.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_atm_marker_green);
            cachedPinHeight = bitmap.getHeight();
        }
        return cachedPinHeight;
    }
}
