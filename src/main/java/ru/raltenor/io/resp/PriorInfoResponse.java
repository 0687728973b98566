/*
 * Response carrying nextDocNumber as a nullable Long; it extends ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

public class PriorInfoResponse extends ErrorCodeHolder {

    public static final long serialVersionUID = 1L;

    public Long nextDocNumber;

}
