/*
 * Serializable record of a bin string and an Integer length, each paired with a CursorField name.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils.CursorField;

public class CardCodeInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    @CursorField(fieldName = "bin")
    public String bin;

    @CursorField(fieldName = "lenght")
    public Integer length;
}
