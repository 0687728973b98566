/*
 * Request values, serialized to JSON, that carry the chosen account code.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receive.view;

import java.io.Serializable;

public class ReceiveRequestValues implements Serializable {

    public static final long serialVersionUID = 1L;

    public String accCode;
}
