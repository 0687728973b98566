/*
 * Declares no members; all its data comes from ResponseErrorCodeHolder.
 */
package ru.raltenor.io.resp;

public class ChangePasswordResponse extends ResponseErrorCodeHolder {

}
