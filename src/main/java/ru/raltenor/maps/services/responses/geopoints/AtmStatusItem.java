/*
 * Serializable status of one ATM: the alive flag plus per-banknote availability as NotesInfo
 * entries.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class AtmStatusItem implements Serializable {
    public static final long serialVersionUID = 1L;


    public Long id;
    public Boolean alive;

    public NotesInfo[] notesInfo;
}
