/*
 * Error-carrying response whose payload is an array of Dep entries.
 */
package ru.raltenor.io.resp;

public class DepResponse extends ErrorCodeHolder {

    public static final long serialVersionUID = 1;

    public Dep[] deposits;
}
