/*
 * Serializable record of one statement operation: debit flag, amount, date text and description.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class IdepStatOperation implements Serializable {

    public static final long serialVersionUID = 1L;

    public Boolean isDebit;
    public Double amount;
    public String operDate;
    public String description;

}
