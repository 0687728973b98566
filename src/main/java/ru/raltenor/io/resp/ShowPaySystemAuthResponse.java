/*
 * Pay-system authentication response: a redirect URL and a confirmation type, D3S or CVV, plus
 * field-name and code strings.
 */
package ru.raltenor.io.resp;

public class ShowPaySystemAuthResponse extends ResponseErrorCodeHolder {

    public static String FIELD_RESPONSE_CODE = "responseCode";

    public static String FIELD_SRC_ID_CODE = "srcId";

    public static String FIELD_SRC_TYPE_CODE = "srcType";

    /**
     * Code strings for responseCode; "-1" is the same text as RESPONSE_CODE_FAIL_STRING.
     */
    public static String ERROR_IN_PARAMS = "-1";

    public static String CONFIRM_TYPE_NOT_SUPPORTED = "-2";

    public String redirectURL;

    public enum ConfirmType {
        /**
         * Службы 3D-Secure, 3D-Secure
         */
        D3S,

        /**
         * проверочный код CVV2, либо пин-код карты
         */
        CVV
    }

    public ConfirmType confirmType;

}
