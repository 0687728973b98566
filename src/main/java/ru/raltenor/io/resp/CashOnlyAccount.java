/*
 * Same four strings as CashOnly (inn, kpp, name, acc), but each carries a CursorField tag
 * identical to its field name.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CashOnlyAccount implements Serializable {
    public static final long serialVersionUID = 1L;

    @CursorField(fieldName = "inn")
    public String inn;

    @CursorField(fieldName = "kpp")
    public String kpp;

    @CursorField(fieldName = "name")
    public String name;

    @CursorField(fieldName = "acc")
    public String acc;

}
