/*
 * Push confirmation response extended with a control code for a document.
 */
package ru.raltenor.io.resp;

public class PushConfirmDocResponse extends PushConfirmResponse {

    /**
     * Контрольный код
     */
    public String confirmCode;

}
