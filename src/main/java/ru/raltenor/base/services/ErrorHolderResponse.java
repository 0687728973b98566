package ru.raltenor.base.services;

import java.io.Serializable;

/**
 * Base of server responses that report an error in the body: a non-zero errorCode with its
 * description. A successful body has no errorCode, so it stays 0.
 */
public class ErrorHolderResponse implements Serializable {
    public static final long serialVersionUID = 1L;

    public int errorCode;
    public String errorDesc;

    public boolean hasError() {
        return errorCode != 0;
    }
}
