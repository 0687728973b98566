/*
 * Error-carrying response whose payload is an array of Deposit records.
 */
package ru.raltenor.io.resp;

public class DepHistoryResponse extends ErrorCodeHolder {

    public static final long serialVersionUID = 1;

    public Deposit[] deposits;

}
