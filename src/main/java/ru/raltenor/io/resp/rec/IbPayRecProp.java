/*
 * Serializable link row that pairs a receiver id with a property id and carries a deleted flag.
 */
package ru.raltenor.io.resp.rec;

import java.io.Serializable;

/**
 * Таблица соответствия свойств - свойствам получателей
 */
public class IbPayRecProp implements Serializable {
    public static final long serialVersionUID = 1L;

    public Long recId;
    public Long propId;

    public Boolean deleted;
}
