/*
 * Defines the single entry point that sends a request and lets the given handler turn the reply
 * into a result.
 */
package ru.raltenor.base.services.ioexecutors;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.handlers.ResponseHandler;
import ru.raltenor.base.services.requests.BaseRequest;

/**
 * Абстрактный клас который отвечает за выполнение запросов.
 */
public abstract class IOExecutor {
    public abstract Object execute(BaseRequest request, ResponseHandler responseListener) throws ReasonException;
}
