/*
 * Response holding an array of CurrentDebt records under currentDebtState.
 */
package ru.raltenor.io.resp;

public class CurrentDebtResponse extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;

    public CurrentDebt[] currentDebtState;
}
