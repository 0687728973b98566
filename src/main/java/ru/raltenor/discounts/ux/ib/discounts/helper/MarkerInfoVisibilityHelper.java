/*
 * Keeps two filtered views of the loaded markers: those passing the current filter, and of those
 * the ones inside the current map bounds. Setting the filter or the bounds rebuilds both lists;
 * setting the marker list does not, so new data shows only after the next filter or bounds call.
 * Nothing is computed until bounds have been set.
 */
package ru.raltenor.discounts.ux.ib.discounts.helper;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.discounts.ux.ib.discounts.FilterArgs;

public class MarkerInfoVisibilityHelper {

    public FilterArgs filterArgs;
    public List<DiscountMarkerInfo> markerInfoList;
    public List<DiscountMarkerInfo> visibleMarkers;
    public List<DiscountMarkerInfo> mayVisibleMarkers;
    public LatLngBounds latLngBounds;

    public List<DiscountMarkerInfo> getMarkerInfoList() {
        return markerInfoList;
    }

    public List<DiscountMarkerInfo> getMayVisibleMarkers() {
        return mayVisibleMarkers;
    }

    public List<DiscountMarkerInfo> getVisibleMarkers() {
        return visibleMarkers;
    }

    public boolean hasMarkerInfoData() {
        return markerInfoList != null && !markerInfoList.isEmpty();
    }

    public boolean hasMayVisibleMarkers() {
        return mayVisibleMarkers != null && mayVisibleMarkers.size() > 0;
    }

    public boolean hasVisibleMarkers() {
        return visibleMarkers != null && visibleMarkers.size() > 0;
    }

    /**
     * Expects visibleMarkers to be built already; needToClearMap checks this before calling.
     */
    public final boolean containsCompanyPoint(Long companyPointId) {
        for (int i = 0; i < getVisibleMarkers().size(); i++) {
            final DiscountMarkerInfo visibleInfo = getVisibleMarkers().get(i);
            if (visibleInfo.companyPointId.equals(companyPointId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any requested id is not currently visible. Example: ids [7, 9] with only point 7
     * visible gives true; a null or empty list gives false, and no visible markers gives true.
     */
    public boolean needToClearMap(ArrayList<Long> needDisplayIds) {

        if (needDisplayIds == null || needDisplayIds.size() == 0) {
            return false;
        }

        if (!hasVisibleMarkers()) {
            return true;
        }

        for (int i = 0; i < needDisplayIds.size(); i++) {
            if (!containsCompanyPoint(needDisplayIds.get(i))) {
                return true;
            }
        }

        return false;
    }

    public void setFilterArgs(FilterArgs filterArgs) {
        this.filterArgs = filterArgs;
        updateVisibleMarkers();
    }

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
        updateVisibleMarkers();
    }

    public void setMarkerInfoList(List<DiscountMarkerInfo> markerInfoList) {
        this.markerInfoList = markerInfoList;
    }

    /**
     * Creates new lists instead of clearing the old ones, so lists obtained earlier through the
     * getters keep their old contents. Needs markerInfoList to be set once bounds exist.
     */
    public final void updateVisibleMarkers() {
        if (latLngBounds == null) {
            return;
        }

        this.visibleMarkers = new ArrayList<>();
        this.mayVisibleMarkers = new ArrayList<>();

        for (int i = 0; i < markerInfoList.size(); i++) {
            DiscountMarkerInfo marker = markerInfoList.get(i);
            if (isVisible(marker)) {
                mayVisibleMarkers.add(marker);
                // Bounds are tested only for markers that pass the filter, so visibleMarkers is
                // always a subset of mayVisibleMarkers.
                if (latLngBounds.contains(marker.getLatLng())) {
                    visibleMarkers.add(marker);
                }
            }
        }
    }

    /**
     * With no filter set, every marker passes.
     */
    public final boolean isVisible(DiscountMarkerInfo markerInfo) {

        if (filterArgs == null) {
            return true;
        }

        return filterArgs.isVisibleMarker(markerInfo);
    }
}
