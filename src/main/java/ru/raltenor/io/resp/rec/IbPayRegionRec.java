/*
 * Serializable link row that pairs a receiver id with a region id and carries a deleted flag.
 */
package ru.raltenor.io.resp.rec;

import java.io.Serializable;

public class IbPayRegionRec
        implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long recId;

    public Long regionId;

    public Boolean deleted;
}
