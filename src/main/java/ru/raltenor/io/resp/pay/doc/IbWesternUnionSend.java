/*
 * Holds user data for a Western Union send as Strings: full name, birthday, document, addresses
 * and mobile phone.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

/**
 * Перевод Western Union: отправка
 * 
 */
public class IbWesternUnionSend implements Serializable {

    public String userFIO;

    public String userBirthday;

    public String userDoc;

    public String userAddrLive;

    public String userAddr;

    public String userMobilePhone;

}
