/*
 * Holds pattern groups as an array of IbDocPatternType, each pairing a type with its patterns.
 */
package ru.raltenor.io.resp.pay.doc.pattern;

import ru.raltenor.io.resp.ErrorCodeHolder;

public class GetDocPatternsResponse extends ErrorCodeHolder {

    public IbDocPatternType[] docTypes;
}
