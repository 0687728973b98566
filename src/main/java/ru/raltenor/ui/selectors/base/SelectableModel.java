package ru.raltenor.ui.selectors.base;

import java.io.Serializable;

/**
 * Модель, представляющая сущность на сервере, которую предлагаем пользователю
 * выбрать со списка.
 */
public interface SelectableModel extends Serializable {

    /**
     * Used for display and for search filtering, which calls toLowerCase on it, so it must not be
     * null.
     */
    String getName();
}
