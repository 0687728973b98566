package ru.raltenor.io.resp;

import java.util.ArrayList;

/**
 * Ответ на запрос заявок на получение СК
 */
public class ScratchCardsResponse extends ErrorCodeHolder {
    /**
     * Card list; null when absent.
     */
    public ArrayList<ScratchCardInfo> cards;
}
