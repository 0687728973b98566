/*
 * Serializable pair of account strings: source and target.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class ConversionAccounts implements Serializable {
    public static final long serialVersionUID = 1L;

    public String accountFrom;
    public String accountTo;
}
