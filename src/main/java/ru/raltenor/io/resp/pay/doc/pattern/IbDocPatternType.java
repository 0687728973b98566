/*
 * Groups the patterns of one document type: a type string plus an array of IbDocPattern.
 */
package ru.raltenor.io.resp.pay.doc.pattern;

import java.io.Serializable;

public class IbDocPatternType implements Serializable{

    public static final long serialVersionUID = 1L;

    public String type;

    public IbDocPattern[] patterns;

}
