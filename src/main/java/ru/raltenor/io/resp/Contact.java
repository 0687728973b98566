/*
 * Contact record: a type id plus arrays of phones, faxes, emails and sites, each null unless set.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class Contact implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long typeId;

    public String[] phones;
    public String[] faxes;
    public String[] emails;
    public String[] sites;
}
