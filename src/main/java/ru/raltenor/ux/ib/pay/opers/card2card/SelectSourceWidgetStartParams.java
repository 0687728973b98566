/*
 * Bundles what one source-selection widget is started with: its id, its own SelectSourceValue and
 * a second one, boolean switches for the checks and fields it uses, and display strings. Being
 * Serializable, it can be passed as a single extra.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import java.io.Serializable;

/**
 * Класс для передачи параметров из активити, в капсулящий виджет
 */
public class SelectSourceWidgetStartParams implements Serializable {
    public int widgetId;
    public SelectSourceValue selfWidgetValue;
    public SelectSourceValue otherWidgetValue;
    public boolean includeAccountable;
    public boolean useCheckActiveCard;
    public boolean useCheckExpiredCard;
    public boolean useMinBalance;
    public boolean useMinOtb;
    public boolean showExpireDate;
    public String blockHeader;
    public String disabledClickMessage;
    public boolean includeDenyDebit;
    public String enterRaltenorCardNumberTitle;
    public String enterOtherCardNumberTitle;
    public String enterRaltenorCardExpireDateTitle;
    public String enterOtherCardExpireDateTitle;
}
