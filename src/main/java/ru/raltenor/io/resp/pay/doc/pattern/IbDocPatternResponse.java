/*
 * Holds pattern groups as an array of IbDocPatternType on top of the ErrorCodeHolder fields.
 */
package ru.raltenor.io.resp.pay.doc.pattern;

import ru.raltenor.io.resp.ErrorCodeHolder;

public class IbDocPatternResponse extends ErrorCodeHolder {

    public static final long serialVersionUID = 1L;

    public IbDocPatternType[] docTypes;
}
