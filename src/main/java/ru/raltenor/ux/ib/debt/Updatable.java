package ru.raltenor.ux.ib.debt;

/**
 * Implemented by debt pages so the summary container can trigger a reload after a forced refresh.
 */
public interface Updatable {

    /**
     * Вызывается при необходимости обновить данные
     */
    void performUpdate();
}
