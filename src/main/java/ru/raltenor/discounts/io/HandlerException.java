/*
 * IOException subtype for handler failures, carrying either a wrapped cause or an ErrorCodeHolder.
 */
package ru.raltenor.discounts.io;

import java.io.IOException;

import ru.raltenor.discounts.io.resp.ErrorCodeHolder;

public class HandlerException extends IOException {

    /**
     * Null when the exception is built from a cause.
     */
    public ErrorCodeHolder errorCodeHolder;

    public HandlerException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    /**
     * The holder's errorCode becomes the message, so error must be non-null.
     */
    public HandlerException(ErrorCodeHolder error) {
        super(error.errorCode);
        this.errorCodeHolder = error;
    }

    public ErrorCodeHolder getErrorCodeHolder() {
        return errorCodeHolder;
    }

    @Override
    public String toString() {
        if (getCause() != null) {
            return getLocalizedMessage() + ": " + getCause();
        } else {
            return getLocalizedMessage();
        }
    }

}
