/*
 * Runtime class annotation that names the layout resource id for a screen's content.
 */
package ru.raltenor.base.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int layoutResourceId();
}
