/*
 * Serializable ATM or cash-in terminal entry, holding address, coordinates, schedule and notes
 * info. isTerminal tells a terminal from an ATM by an exact, case-sensitive match of type against
 * TYPE_CIT.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;
import java.util.List;

public class AtmItemResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    public static final String TYPE_CIT = "CIT";
    public static final String TYPE_ATM = "ATM";


    public Long id;
    public Boolean deleted;
    public String type;

    public FullAddress fullAddress;
    /**
     * Coordinates arrive here as strings, while GeoPoint stores them as Double.
     */
    public String latitude;
    public String longitude;
    public String address;
    public String addressAddInfo;
    public String distanceFromMe;

    public Boolean cashIn;

    public String workScheduler;
    public String companyName;

    public List notesInfo;

    public boolean isTerminal() {
        return TYPE_CIT.equals(type);
    }
}
