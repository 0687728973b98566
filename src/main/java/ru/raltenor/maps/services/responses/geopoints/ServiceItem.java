/*
 * Serializable service record mapped to a table through @DatabaseTable. It holds a name and group
 * id plus deleted, local and synced flags.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class ServiceItem implements Serializable {
    public static final long serialVersionUID = 1L;


    /**
     * SERVICE_ID is the column name "id", matching the id field below.
     */
    public static class Table {
        public static final String SERVICE_ID = "id";
    }

    /**
     * Like the other id columns here, id carries uniqueOnConflictReplace.
     */
    @DatabaseField(uniqueOnConflictReplace = true)
    public Long id;
    @DatabaseField
    public String name;
    @DatabaseField
    public Integer groupId;
    @DatabaseField
    public Boolean deleted;
    @DatabaseField
    public Boolean local;
    @DatabaseField
    public Boolean synced;
}
