/*
 * Keeps the full list of discount point records and derives two subsets from it. The first holds
 * the records passing the current FilterArgs; the second holds those of them whose position lies
 * inside the current map bounds. Setting bounds or filter recomputes both subsets from the full
 * list, so that list must already be set by then; setting the list itself recomputes nothing.
 * needToClearMap compares the company point ids of markers already on the map with the visible
 * subset.
 */
package ru.raltenor.ux.ib.discounts.helper;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.ux.ib.discounts.FilterArgs;

public class MarkerInfoVisibilityHelper {

    private List<DiscountMarkerInfo> allMarkers;
    private List<DiscountMarkerInfo> visibleMarkers;

    private List<DiscountMarkerInfo> mayVisibleMarkers;
    private FilterArgs filterArgs;

    private LatLngBounds bounds;

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        bounds = latLngBounds;
        updateVisibleMarkers();
    }

    public void setFilterArgs(FilterArgs filterArgs) {
        this.filterArgs = filterArgs;
        updateVisibleMarkers();
    }

    /**
     * Does nothing until bounds are set. Otherwise both lists are rebuilt as new objects, so lists
     * handed out earlier keep their old contents.
     */
    private void updateVisibleMarkers() {
        if (bounds!=null) {
            visibleMarkers = new ArrayList<>();
            mayVisibleMarkers = new ArrayList<>();
            for (int i = 0; i < allMarkers.size(); i++) {
                final DiscountMarkerInfo info = allMarkers.get(i);
                if (passesFilter(info)) {
                    mayVisibleMarkers.add(info);
                    final boolean contains = bounds.contains(info.getLatLng());
                    if (contains) {
                        visibleMarkers.add(info);
                    }
                }
            }
        }
    }

    private boolean passesFilter(DiscountMarkerInfo discountMarkerInfo) {
        // A null filter lets every record through.
        return filterArgs == null ?  true : filterArgs.isVisibleMarker(discountMarkerInfo);
    }

    public List<DiscountMarkerInfo> getVisibleMarkers() {
        return visibleMarkers;
    }

    public List<DiscountMarkerInfo> getMayVisibleMarkers() {
        return mayVisibleMarkers;
    }

    public List<DiscountMarkerInfo> getMarkerInfoList() {
        return allMarkers;
    }

    /**
     * Does not recompute the subsets; they reflect the previous list until bounds or filter are
     * set again.
     */
    public void setMarkerInfoList(List<DiscountMarkerInfo> markerInfoList) {
        this.allMarkers = markerInfoList;
    }

    public boolean hasMarkerInfoData() {
        return allMarkers!=null && !allMarkers.isEmpty();
    }

    public boolean hasVisibleMarkers() {
        return visibleMarkers!=null && visibleMarkers.size()>0;
    }

    public boolean hasMayVisibleMarkers() {
        return mayVisibleMarkers!=null && mayVisibleMarkers.size()>0;
    }

    /**
     * Returns false when there are no old ids and true when nothing is visible. Otherwise it
     * returns true at the first old id with no visible record. For old ids [7, 9] and visible ids
     * {7, 8}, 9 is missing, so the result is true.
     */
    public boolean needToClearMap(ArrayList<Long> companyPointIdsFromOldMarkers) {
        boolean result;
        if (companyPointIdsFromOldMarkers==null || companyPointIdsFromOldMarkers.size()==0) {
            result = false;
        } else {
            if (hasVisibleMarkers()) {
                result = false;
                for (int i = 0; i<companyPointIdsFromOldMarkers.size(); i++) {
                    if (!hasVisibleCompanyPoint(companyPointIdsFromOldMarkers.get(i))) {
                        return true;
                    }
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Linear scan comparing with equals, so every visible record needs a non-null companyPointId.
     */
    private boolean hasVisibleCompanyPoint(Long companyPointId) {
        boolean result = false;
        for (int i = 0; i< getVisibleMarkers().size(); i++) {
            if (getVisibleMarkers().get(i).companyPointId.equals(companyPointId)) {
                result= true;
                break;
            }
        }
        return result;
    }
}
