/*
 * Account record that pairs a balance, code, currency, type and open date with an array of Deposit
 * entries.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

/**
 * holds data for idepAcc object from server
 */
public class IdepAccount implements Serializable {

    public static final long serialVersionUID = 1L;

    public Double balance;

    public String code;

    public Boolean credit;

    public String currency;

    public Deposit[] deposits;

    public String openDate;

    public Double otb;

    public Integer type;

}
