/*
 * Stand-in for the bank's REST server, which can't be had here: an error answer. The app reads
 * errors from the body {"errorCode":"<n>","errorDesc":"..."} of an HTTP 200 answer (any other
 * status becomes its error 2); the codes are the ones service.ErrorCodes knows, and a Cyrillic
 * errorDesc is shown to the user as it is.
 */
package bankstub;

import java.util.Map;

public class BankError extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int AUTHORIZATION_REQUIRED = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int LOGIN_ATTEMPTS_EXCEEDED = 3;
    public static final int INVALID_PARAMETERS = 4;
    public static final int SESSION_EXPIRED = 5;
    public static final int INVALID_LOGIN = 6;
    public static final int UNSUPPORTED = 7;

    public final int code;

    public BankError(int code, String description) {
        super(description);
        this.code = code;
    }

    public static BankError authorizationRequired() {
        return new BankError(AUTHORIZATION_REQUIRED, "Требуется авторизация");
    }

    public static BankError sessionExpired() {
        return new BankError(SESSION_EXPIRED, "Сеанс работы завершен. Войдите заново");
    }

    public static BankError invalidLogin() {
        return new BankError(INVALID_LOGIN, "Неверный логин или пароль");
    }

    public static BankError attemptsExceeded() {
        return new BankError(LOGIN_ATTEMPTS_EXCEEDED,
                "Превышено число попыток входа. Доступ заблокирован, обратитесь в банк");
    }

    public static BankError invalidParameter(String name) {
        return new BankError(INVALID_PARAMETERS, "Неверный параметр запроса: " + name);
    }

    public static BankError unsupported() {
        return new BankError(UNSUPPORTED, "Операция не поддерживается");
    }

    public Map<String, Object> body() {
        return Json.obj("errorCode", String.valueOf(code), "errorDesc", getMessage());
    }
}
