/*
 * Row model for one company point read from a cursor: each CursorField annotation ties a public
 * field to a column. Coordinates are turned into a LatLng on demand, and the card-type column is
 * matched against the user's selected cards.
 */
package ru.raltenor.discounts.ux.ib.discounts.helper;

import com.google.android.gms.maps.model.LatLng;

import ru.raltenor.utils.project.ParserUtils.CursorField;
import ru.raltenor.discounts.ux.ib.discounts.SelectedCardsIds;

public class DiscountMarkerInfo {
    @CursorField(fieldName = "cpwc_longitude") public Double longitude;
    @CursorField(fieldName = "cpwc_latitude") public Double latitude;
    @CursorField(fieldName = "cpwc_company_name") public String title;
    @CursorField(fieldName = "cpwc_company_id") public Long companyId;
    @CursorField(fieldName = "cpwc_company_point_id") public Long companyPointId;
    @CursorField(fieldName = "cpwc_company_point_normalized_address") public String normAddress;

    @CursorField(fieldName = "cpwc_category_ids") public String categoryIds;
    @CursorField(fieldName = "cpwc_card_type_ids") public String discountCardTypes;
    @CursorField(fieldName = "cpwc_company_normalized_name") public String normName;

    public int cursorPosition;

    /**
     * Cache for getLatLng; stays null until both coordinates are non-null.
     */
    public LatLng latLng;

    /**
     * Builds the LatLng once and reuses it; returns null while either coordinate is missing, so
     * callers must allow for null.
     */
    public LatLng getLatLng() {
        if (latLng == null && latitude != null && longitude != null) {
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }

    /**
     * Card types are held as one string column; deciding whether any selected card is in it is
     * left to selectedCardsIds.
     */
    public boolean isMarkerWithMyCard(SelectedCardsIds selectedCardsIds) {
        return selectedCardsIds.containedIn(discountCardTypes);
    }
}
