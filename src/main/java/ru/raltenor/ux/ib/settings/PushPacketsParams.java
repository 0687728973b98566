package ru.raltenor.ux.ib.settings;

import java.io.Serializable;
import java.util.ArrayList;

import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.io.resp.AccsCardItem;

/**
 * Параметр, передаваемый при запуске экрана {@link ru.raltenor.ux.ib.settings.PushPacketsFragment}.
 */

public class PushPacketsParams implements Serializable {

    /**
     * Список счетов, по которым загружать пуш-пакеты.
     * Если передан - отображаем виджет выбора счета.
     * Если null и cards тоже null - пуш-пакеты работают для пользователя в целом.
     */
    public ArrayList<AccsAccItem> accounts;

    /**
     * Список карт, по которым загружать пуш-пакеты.
     * Если передан (и accounts равен null) - отображаем виджет выбора карты.
     * Если null - пуш-пакеты работают для пользователя в целом или для счета.
     */
    public ArrayList<AccsCardItem> cards;

}
