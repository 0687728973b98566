package ru.raltenor.io.resp;

import java.io.Serializable;

/**
 * Serializable live status of one ATM: its id, an alive flag and notes info.
 */
public class AtmStatusItem implements Serializable {

	public static final long serialVersionUID = 1L;
	public Long id;
	public Boolean alive;
    public NotesInfo[] notesInfo;

}
