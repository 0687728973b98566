package ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo;

/**
 * Данный интерфейс необходимо реализовать при наличии виджета при вводе Дополнительной информации
 */

public interface AdditionalInfoWesternUnionSelectedListener {
    /**
     * Called from a background task after restored values pass validate(), so implementations
     * should not touch views directly.
     */
    void onSelected(AdditionalInfoWesternValues values);
}
