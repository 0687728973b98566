/*
 * Chooses the icon for a map cluster: green when at least one marker inside it, searched through
 * nested clusters, carries one of the user's selected cards, orange otherwise. getClusterColor and
 * isGreenMarker call each other, so the search goes down each nested cluster and stops at the
 * first green leaf.
 */
package ru.raltenor.discounts.ux.ib.discounts.helper;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;

import ru.raltenor.ux.geopoints.BitmapDescriptorHelper;
import ru.raltenor.discounts.ux.ib.discounts.SelectedCardsIds;

public class DiscountClusterOptionsProvider implements ClusterOptionsProvider {
    public BitmapDescriptorHelper bitmapHelper;
    public SelectedCardsIds selectedCardsIds;

    public DiscountClusterOptionsProvider(BitmapDescriptorHelper bitmapHelper, SelectedCardsIds selectedCardsIds) {
        this.bitmapHelper = bitmapHelper;
        this.selectedCardsIds = selectedCardsIds;
    }

    public enum MarkerColor{
        GREEN,
        ORANGE;
    }
    
    /**
     * Scans in list order and returns at the first green marker, so an empty list gives ORANGE.
     * Example: [orange leaf, cluster holding one green leaf] checks the first, then recurses into
     * the second and returns GREEN.
     */
    public final MarkerColor getClusterColor(List<? extends Marker> markers) {
        for (int i = 0; i < markers.size(); i++) {
            final Marker marker = markers.get(i);
            if (isGreenMarker(marker)) {
                return MarkerColor.GREEN;
            }
        }
        return MarkerColor.ORANGE;
    }

    public final boolean isGreenMarker(Marker marker) {
        if (marker.isCluster()) {
            final MarkerColor markerColor = getClusterColor(marker.getMarkers());
            return MarkerColor.GREEN.equals(markerColor);
        }

        // Assumes the data of every non-cluster marker is a DiscountMarkerInfo.
        final DiscountMarkerInfo markerInfo = marker.getData();
        return markerInfo.isMarkerWithMyCard(selectedCardsIds);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        // Each value of the two-value enum assigns an icon, so the null start is always replaced.
        BitmapDescriptor icon = null;
        switch (getClusterColor(markers)) {
            case GREEN:
                icon = bitmapHelper.getGreen();
                break;
            case ORANGE:
                icon = bitmapHelper.getOrange();
                break;
        }

        ClusterOptions options = new ClusterOptions();
        // Anchor places the icon's point 30% in from its left edge and at its bottom edge.
        options.anchor(0.3f, 1);
        options.icon(icon);
        return options;
    }
}
