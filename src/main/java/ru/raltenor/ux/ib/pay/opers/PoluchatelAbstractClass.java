package ru.raltenor.ux.ib.pay.opers;

import java.io.Serializable;

/**
 * Recipient of an in-bank ruble payment as the recipient editors exchange it (as JSON): name,
 * account and INN. Subclasses only name the editor it belongs to.
 */
public abstract class PoluchatelAbstractClass implements Serializable {
    public static final long serialVersionUID = 1L;

    public String name;
    public String account;
    public String inn;
}
