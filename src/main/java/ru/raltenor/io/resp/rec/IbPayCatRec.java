/*
 * Serializable link row that pairs a category id with a receiver id and carries a deleted flag.
 */
package ru.raltenor.io.resp.rec;

import java.io.Serializable;

/**
 * Таблица соответствия категорий полученателям
 */
public class IbPayCatRec
        implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long catId;
    public Long recId;

    public Boolean deleted;

}
