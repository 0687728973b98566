/*
 * Document carrying a card id, type description and pin beside IbDocStatusHolder data.
 */
package ru.raltenor.io.resp;

import ru.raltenor.io.resp.pay.doc.IbDocStatusHolder;

public class ChangePinDoc extends IbDocStatusHolder {

    public String cardId;

    public String docTypeDesc;

    public String pin;
}
