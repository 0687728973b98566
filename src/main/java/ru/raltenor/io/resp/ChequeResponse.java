/*
 * Response carrying a list of ChequeState records next to ErrorCodeHolder data.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;
import java.util.List;

public class ChequeResponse extends ErrorCodeHolder implements Serializable {

    public static final long serialVersionUID = 1L;

    public List<ChequeState> chequeState;
}
