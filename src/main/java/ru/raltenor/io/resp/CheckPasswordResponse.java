/*
 * ResponseErrorCodeHolder result plus a nullable Integer restCount.
 */
package ru.raltenor.io.resp;

public class CheckPasswordResponse extends ResponseErrorCodeHolder {

    public Integer restCount;
}
