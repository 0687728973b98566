/*
 * Error for content that is unavailable in demo mode. Both message getters ignore whatever the
 * constructor received and return the demo-mode text, either from resources or as a fixed Russian
 * string.
 */
package ru.raltenor.base.services;

import android.content.Context;

import ru.raltenor.mvp.R;

public class DemoException extends ReasonException {
    public DemoException(Throwable maskedCause) {
        super(maskedCause);
    }

    public DemoException(String message, Throwable maskedCause) {
        super(message, maskedCause);
    }

    public DemoException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.no_demo_content);
    }

    @Override
    public String getMessage() {
        return "Недоступно в демо-режиме";
    }



}
