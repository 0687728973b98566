/*
 * Holds one company point read from a database cursor, with each annotated field naming the column
 * it is filled from. It answers whether its card types match the user's selected cards and where
 * the point sits on the map.
 */
package ru.raltenor.ux.ib.discounts.helper;

import com.google.android.gms.maps.model.LatLng;

import ru.raltenor.utils.ParserUtils;
import ru.raltenor.ux.ib.discounts.SelectedCardsIds;

/**
 * Информация о маркере с карты.
 */
public class DiscountMarkerInfo {

    @ParserUtils.CursorField(fieldName = "cpwc_company_point_id")
    public Long companyPointId;

    @ParserUtils.CursorField(fieldName = "cpwc_company_id")
    public Long companyId;

    @ParserUtils.CursorField(fieldName = "cpwc_company_name")
    public String title;

    @ParserUtils.CursorField(fieldName = "cpwc_company_normalized_name")
    public String normName;

    @ParserUtils.CursorField(fieldName = "cpwc_company_point_normalized_address")
    public String normAddress;

    @ParserUtils.CursorField(fieldName = "cpwc_category_ids")
    public String categoryIds;

    @ParserUtils.CursorField(fieldName = "cpwc_card_type_ids")
    public String discountCardTypes;

    private LatLng latLng;

    @ParserUtils.CursorField(fieldName = "cpwc_latitude")
    public Double latitude;

    @ParserUtils.CursorField(fieldName = "cpwc_longitude")
    public Double longitude;

    public int cursorPosition;

    public DiscountMarkerInfo() {  }

    /**
     * Delegates the match to SelectedCardsIds, passing the raw card type id string taken from the
     * cursor.
     */
    public boolean isMarkerWithMyCard(SelectedCardsIds selectedCards) {
        final String types = this.discountCardTypes;
        return selectedCards.containedIn(types);
    }

    /**
     * Builds the LatLng once both coordinates are present and caches it. It stays null while
     * either coordinate is missing, and once built it does not follow later changes to latitude or
     * longitude.
     */
    public LatLng getLatLng() {
        if (latLng == null && latitude != null && longitude != null) {
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }
}
