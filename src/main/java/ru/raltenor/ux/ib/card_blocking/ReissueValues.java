package ru.raltenor.ux.ib.card_blocking;

import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

/**
 * Choices for reissuing a blocked card; nullable Booleans distinguish "not set" from false.
 */
public class ReissueValues implements EmptyChecker{
    /**
     * Reissue a card. 
     */
    public Boolean needNewCard;
    /**
     * Change card validity time period. 
     */
    public Boolean changeExpDate;
    /**
     * The choosen receiving office.
     */
    public GeoPoint geoPoint;
    
    /**
     * Initialize instance.
     */
    public ReissueValues() {
        // Starts as false rather than null, so a new instance is not considered empty.
        needNewCard = false;
    }
    
    
    /**
     * @return true, if object is not initialized.
     */
    @Override
    public boolean isEmpty() {
        // Only needNewCard decides emptiness; the other fields are ignored. A Gson-parsed object
        // missing that key is empty.
        return needNewCard==null;
    };
}
