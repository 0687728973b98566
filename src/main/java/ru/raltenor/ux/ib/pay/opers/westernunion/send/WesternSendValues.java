/*
 * Serializable holder of three strings that WesternUnionSendActivity passes through its intent as
 * JSON.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.send;

import java.io.Serializable;

public class WesternSendValues implements Serializable {

    public String serviceTermsText;
    public String fraudNoticeText;
    public String phoneNumber;

}
