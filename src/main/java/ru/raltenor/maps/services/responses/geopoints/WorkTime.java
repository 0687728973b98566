/*
 * Serializable, database-mapped schedule row for one office day, holding a day number, work and
 * lunch time strings, and a group id.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

import ru.raltenor.base.providers.DatabaseField;
import ru.raltenor.base.providers.DatabaseTable;

@DatabaseTable
public class WorkTime implements Serializable {

    public static final long serialVersionUID = 1L;

    @DatabaseField(uniqueOnConflictReplace = true)
    public Long id;
    /**
     * office_id is the only column in this class declared canBeNull = false, tying each row to an
     * office.
     */
    @DatabaseField(canBeNull = false)
    public Long office_id;

    @DatabaseField
    public Long day;
    @DatabaseField
    public String workTime;
    @DatabaseField
    public String lunchTime;
    @DatabaseField
    public Integer groupId;

}
