/*
 * Serializable row pairing a serviceId with an officeId, mapped to a table through @DatabaseTable.
 * It has its own deleted, local and synced flags.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class ServiceLinkItem implements Serializable {
    public static final long serialVersionUID = 1L;


    /**
     * Column names that match the two id fields, for filtering links by office or by service.
     */
    public static class Table {
        public static final String OFFICE_ID = "officeId";
        public static final String SERVICE_ID = "serviceId";
    }

    /**
     * Both ids carry uniqueOnConflictReplace.
     */
    @DatabaseField(uniqueOnConflictReplace = true)
    public Long serviceId;
    @DatabaseField(uniqueOnConflictReplace = true)
    public Long officeId;

    @DatabaseField
    public Boolean deleted;
    @DatabaseField
    public Boolean local;
    @DatabaseField
    public Boolean synced;
}
