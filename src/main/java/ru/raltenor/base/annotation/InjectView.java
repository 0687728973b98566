/*
 * Runtime field annotation giving the view id to inject and whether that view's state is saved.
 */
package ru.raltenor.base.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
    int resourceId();
    boolean saveState() default false;
}
