package ru.raltenor.base.services.handlers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Класс удалённого ответа, в который разбирается JSON
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseClass {
    /**
     * Class that Gson fills from the response JSON.
     */
    Class remoteResponseClass();
}
