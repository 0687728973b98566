package ru.raltenor.io.resp;

import java.io.Serializable;

/**
 * Станция метро
 *
 */
public class SubwayStationItem implements Serializable {

    /**
     * Идентификатор
     */
    public Long id;

    /**
     * Названеи станции
     */
    public String name;

    /**
     * Код цвета станции, который раскрашен тип HTML
     */
    public String color;

    /**
     * Название города
     */
    public String cityName;

    /**
     * Широта
     */
    public String latitude;

    /**
     * Долгота
     */
    public String longitude;

    /**
     * Признак удаления
     */
    public Boolean deleted;
}
