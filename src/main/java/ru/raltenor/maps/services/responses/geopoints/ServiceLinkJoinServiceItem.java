/*
 * Holds columns from a query that joins service links with services: serviceId and officeId from
 * the link, and name and groupId from the service. It has field annotations but no @DatabaseTable.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;

public class ServiceLinkJoinServiceItem implements Serializable {
    public static final long serialVersionUID = 1L;

    @DatabaseField
    public Long serviceId;
    @DatabaseField
    public Long officeId;

    @DatabaseField
    public String name;
    /**
     * groupId is a String here, while ServiceItem declares it as Integer.
     */
    @DatabaseField
    public String groupId;

}
