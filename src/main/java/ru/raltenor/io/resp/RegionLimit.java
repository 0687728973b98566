/*
 * Serializable pair linking a card id to a region code.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class RegionLimit implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Идентификатор карты
     */
    public Long cardId;

    /**
     * Код региона
     */
    public Long regionId;
}
