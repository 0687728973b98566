package ru.raltenor.io.resp.rec;

import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.io.resp.UpdateTimeGetter;

/**
 * Структура ответа от сервера
 */
public class RecResponse extends ErrorCodeHolder implements UpdateTimeGetter {
    /**
     * Each array holds one table; the last three link receivers by id to categories, regions and
     * properties.
     */
    public static final long serialVersionUID = 1L;

    // Для синхронизации
    public String updateTime;

    // Категории
    public IbPayCat[] payCategories;

    // Регионы
    public IbPayRegion[] payRegions;

    // Получатели
    public IbPayReceiver[] payReceivers;

    // Свойства получателей
    public IbPayProp[] payProperties;

    // Таблица соответствия категорий полученателям
    public IbPayCatRec[] payCategoryReceivers;

    // Таблица соответствия регионов получателям
    public IbPayRegionRec[] payRegionReceivers;

    // Таблица соответствия свойств - свойствам получателей
    public IbPayRecProp[] payReceiverProperties;

    @Override
    public String getUpdateTime() {
        return this.updateTime;
    }
}
