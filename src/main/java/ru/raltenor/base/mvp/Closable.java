/*
 * Something that owns a resource and can be closed.
 */
package ru.raltenor.base.mvp;

public interface Closable {

    void close();
}
