/*
 * Declares only constructors, each passing its arguments straight to ReasonException.
 */
package ru.raltenor.base.services.exceptions;

import ru.raltenor.base.services.ReasonException;

/**
 * Бросается в случае, если сервер вернул пустой ответ.
 */
public class EmptyResponseException extends ReasonException {

    /**
     * The no-argument form wraps a new Throwable, so the cause is never null.
     */
    public EmptyResponseException() {
        super(new Throwable());
    }

    public EmptyResponseException(Throwable throwable) {
        super(throwable);
    }

    public EmptyResponseException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public EmptyResponseException(int code, String body) {
        super(code, body);
    }

}
