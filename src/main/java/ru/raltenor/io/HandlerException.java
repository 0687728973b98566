/*
 * IOException that carries either an ErrorCodeHolder, whose errorCode becomes the message, or a
 * message with a cause.
 */
package ru.raltenor.io;

import java.io.IOException;

import ru.raltenor.io.resp.ErrorCodeHolder;

public class HandlerException extends IOException {
    public ErrorCodeHolder errorCodeHolder;

    public HandlerException(ErrorCodeHolder errorCodeHolder) {
        super(errorCodeHolder.errorCode);
        this.errorCodeHolder = errorCodeHolder;
    }

    public ErrorCodeHolder getErrorCodeHolder() {
        return errorCodeHolder;
    }

    public HandlerException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    @Override
    public String toString() {
        String message;
        // Unlike Throwable's default, the class name is left out and the cause is appended, e.g.
        // "Problem applying batch operation: <cause>".
        if (getCause() != null) {
            message = getLocalizedMessage() + ": " + getCause();
        } else {
            message = getLocalizedMessage();
        }

        return message;
    }

}
