/*
 * Serializable holder of one statement for idepId: start and end balances plus its operations.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class IdepStat implements Serializable {

    public static final long serialVersionUID = 1L;

    public Long idepId;
    public Double beginBalance;
    public Double endBalance;
    public IdepStatOperation[] operations;

}
