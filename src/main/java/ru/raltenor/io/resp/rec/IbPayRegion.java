/*
 * Serializable region record with an integer id, name, sort order, an own-region flag and a
 * deleted flag.
 */
package ru.raltenor.io.resp.rec;

import java.io.Serializable;

public class IbPayRegion
        implements Serializable {
    public static final long serialVersionUID = 1L;


    public Integer id;

    public String name;

    public Integer sortOrder;

    public Boolean isOurRegion;

    public Boolean deleted;


}
