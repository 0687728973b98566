/*
 * Serializable address record mapped to a table through @DatabaseTable, with each field a stored
 * column.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class FullAddress implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Among these columns only id carries uniqueOnConflictReplace, the same flag the other tables
     * here set on their id columns.
     */
    @DatabaseField(uniqueOnConflictReplace = true)
    public Long id;
    @DatabaseField
    public String country;
    @DatabaseField
    public String region;
    @DatabaseField
    public String settlement;
    @DatabaseField
    public String street;
    @DatabaseField
    public String number;
    @DatabaseField
    public String postCode;
    @DatabaseField
    public Long mapRegionId;
}
