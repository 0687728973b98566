/*
 * Error-carrying response listing the available DepType entries.
 */
package ru.raltenor.io.resp;

public class DepTypesResponse extends ErrorCodeHolder {

    public static final long serialVersionUID = 1;

    public DepType[] depTypes;


}
