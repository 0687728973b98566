/*
 * Describes one saved document pattern, with its fields mapped for ParserUtils by CursorField
 * names and its document body kept as an untyped object. The two getters turn that body into a
 * typed document. Each writes doc to JSON with the shared Gson and reads it back as the wanted
 * class.
 */
package ru.raltenor.io.resp.pay.doc.pattern;

import com.google.gson.Gson;

import java.io.Serializable;

import ru.raltenor.io.resp.WesternUnionDoc;
import ru.raltenor.utils.project.ParserUtils;

public class IbDocPattern implements Serializable {

    public static final long serialVersionUID = 1L;

    public static transient Gson gson = ParserUtils.newGson();

    //статусы
    public static final String PATTENR_UNSIGNED = "pattern";
    public static final String PATTERN_SIGNED = "signed_pattern";

    @ParserUtils.CursorField(fieldName = "patternId")
    public Long patternId;

    @ParserUtils.CursorField(fieldName = "label")
    public String label;

    @ParserUtils.CursorField(fieldName = "lastUsage")
    public String lastUsage;

    @ParserUtils.CursorField(fieldName = "usages")
    public Long usages;

    /**
     * Left as Object so one pattern shape can hold different document kinds. Read it through
     * getDocument or getWesternUnionDoc rather than casting.
     */
    @ParserUtils.CursorField(fieldName = "doc")
    public Object doc;

    @ParserUtils.CursorField(fieldName = "patternStatus")
    public String patternStatus;

    /**
     * Round-trips doc through JSON, so whatever object doc holds becomes a typed one. Each call
     * builds a new instance, so changes to the result do not reach doc.
     */
    public IbPayPatternsBaseFieldsDoc getDocument() {
        return gson.fromJson(gson.toJson(doc), IbPayPatternsBaseFieldsDoc.class);
    }

    public WesternUnionDoc getWesternUnionDoc() {
        return gson.fromJson(gson.toJson(doc), WesternUnionDoc.class);
    }
}
