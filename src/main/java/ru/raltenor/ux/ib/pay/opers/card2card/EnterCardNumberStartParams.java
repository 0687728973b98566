package ru.raltenor.ux.ib.pay.opers.card2card;

import java.io.Serializable;

/**
 * What the card number screen is opened with (passed as JSON): titles, the value to start from,
 * whether the expiry date is asked, and the id of the widget that reads the result back.
 */
public class EnterCardNumberStartParams implements Serializable {
    public static final long serialVersionUID = 1L;

    public String title;
    public int widgetId;
    public String enterCardNumberTitle;
    public EnterCardNumberValue enterCardNumberValue;
    public String enterExpireDateTitle;
    public boolean showExpireDate;
}
