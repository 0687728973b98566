/*
 * Response with no fields of its own; it extends ResponseErrorCodeHolder, not ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

public class PrivateNewsReadResponse extends ResponseErrorCodeHolder {
}
