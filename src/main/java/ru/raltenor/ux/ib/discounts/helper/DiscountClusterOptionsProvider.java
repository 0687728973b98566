/*
 * Picks the marker icon for a map cluster: green when any marker inside it carries one of the
 * selected cards, at any depth of nested clusters, otherwise orange. The map library calls
 * getClusterOptions with the cluster's markers. resolveClusterColor and hasMyCardMarker then walk
 * them recursively, using the SelectedCardsIds given at construction.
 */
package ru.raltenor.ux.ib.discounts.helper;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;

import ru.raltenor.ux.geopoints.BitmapDescriptorHelper;
import ru.raltenor.ux.ib.discounts.SelectedCardsIds;

public class DiscountClusterOptionsProvider implements ClusterOptionsProvider {

    private BitmapDescriptorHelper bitmapHelper;
    private SelectedCardsIds selectedCards;

    public DiscountClusterOptionsProvider(BitmapDescriptorHelper bmpHelper, SelectedCardsIds selectedCardsIds){
        this.bitmapHelper = bmpHelper;
        this.selectedCards = selectedCardsIds;
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        final MarkerColor currentColor = resolveClusterColor(markers);
        BitmapDescriptor bitmapDescriptor = null;

        switch (currentColor) {
            case GREEN:
                bitmapDescriptor = bitmapHelper.getGreen();
                break;
            case ORANGE:
                bitmapDescriptor = bitmapHelper.getOrange();
                break;
            default:
                break;
        }

        ClusterOptions clusterOptions = new ClusterOptions();
        // Anchor point as fractions of the icon: 30% across from the left edge and at the bottom
        // edge, so that spot sits on the cluster position.
        clusterOptions.anchor(0.3f, 1);
        clusterOptions.icon(bitmapDescriptor);

        return clusterOptions;
    }

    /**
     * Returns at the first marker that resolves to green, so [orange, green, orange] stops at
     * index 1; an empty list yields orange.
     */
    private MarkerColor resolveClusterColor(List<? extends Marker> markers) {
        for (int i = 0; i < markers.size(); i++) {
            if (hasMyCardMarker(markers.get(i))) {
                return MarkerColor.GREEN;
            }
        }
        return MarkerColor.ORANGE;
    }

    private boolean hasMyCardMarker(Marker marker) {
        boolean result;
        // A nested cluster counts when its own markers resolve to green, which recurses back
        // through resolveClusterColor.
        if (marker.isCluster()) {
            List<Marker> markers = marker.getMarkers();
            final MarkerColor color = resolveClusterColor(markers);
            result = MarkerColor.GREEN.equals(color);
        } else {
            DiscountMarkerInfo data = marker.getData();
            result = data.isMarkerWithMyCard(selectedCards);
        }
        return result;
    }

    enum MarkerColor {
        GREEN, ORANGE
    }
}
