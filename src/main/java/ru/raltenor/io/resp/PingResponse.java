/*
 * Response with no fields of its own; it only extends ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

public class PingResponse extends ErrorCodeHolder {
}
