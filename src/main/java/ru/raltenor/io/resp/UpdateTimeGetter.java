/*
 * Contract for objects that report an update time as a string.
 */
package ru.raltenor.io.resp;

public interface UpdateTimeGetter {
    public String getUpdateTime();
}
