package ru.raltenor.maps.utils;

/**
 * Константы модуля
 */

public class MapsConstants {

    public static final String GEOPOINT_EXTRA_KEY = "geoPointExtraKey";

    /**
     * Starts with a dot.
     */
    public static final String BROADCAST_GEOPOINT_TAG = ".broadcast_action_save";

    /**
     * Режимы карты
     */
    public enum Mode {
        /**
         * Обычный режим просмотра
         */
        VIEW_MODE,
        /**
         * Выбор точки
         */
        SELECTION_MODE
    }
}
