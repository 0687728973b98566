/*
 * Plain serializable carrier of the alert's window title, heading, body text and button label.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.alert_activity;

import java.io.Serializable;

public class AlertActivityValues implements Serializable {

    public String activityTitle;
    public String title;
    public String content;
    public String buttonText;
}
