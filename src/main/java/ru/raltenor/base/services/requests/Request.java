/*
 * Class-level settings BaseRequest reads: URL, method (POST by default) and demo resource id (0 by
 * default).
 */
package ru.raltenor.base.services.requests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Request {
    int demo() default 0;

    String url();

    BaseRequest.Method method() default BaseRequest.Method.POST;
}
