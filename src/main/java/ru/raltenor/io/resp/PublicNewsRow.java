/*
 * Serializable public news item with the same shape as PrivateNewsRow, filled from cursor columns
 * named by ParserUtils.CursorField, with every time kept as a string.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

public class PublicNewsRow implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * The id field maps to the public_news_id column; the remaining fields use column names equal
     * to the field names.
     */
    @ParserUtils.CursorField(fieldName = "public_news_id")
    public Long id;
    @ParserUtils.CursorField(fieldName = "title")
    public String title;
    @ParserUtils.CursorField(fieldName = "head")
    public String head;
    @ParserUtils.CursorField(fieldName = "body")
    public String body;
    @ParserUtils.CursorField(fieldName = "publishTime")
    public String publishTime;
    @ParserUtils.CursorField(fieldName = "expireTime")
    public String expireTime;
    @ParserUtils.CursorField(fieldName = "readTime")
    public String readTime;
}
