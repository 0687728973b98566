/*
 * Serializable record of inn, kpp, name and acc strings, without CursorField tags.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class CashOnly implements Serializable {
    public static final long serialVersionUID = 1L;

    public String inn;
    public String kpp;
    public String name;
    public String acc;
}
