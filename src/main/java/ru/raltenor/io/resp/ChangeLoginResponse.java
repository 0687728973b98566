/*
 * Adds one check that reads the inherited responseCode.
 */
package ru.raltenor.io.resp;

public class ChangeLoginResponse extends ResponseErrorCodeHolder {

    public static final String RESPONSE_CODE_ERROR_CHANGE_LOGIN = "0";

    /**
     * True only when responseCode is "0"; a null code gives false.
     */
    public boolean isResponseCodeHasError() {
        return RESPONSE_CODE_ERROR_CHANGE_LOGIN.equalsIgnoreCase(responseCode);
    }
}
