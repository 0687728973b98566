/*
 * Serializable private news item read from cursor columns named by ParserUtils.CursorField: an id,
 * title, head, body, and publish, expire and read times kept as strings.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

public class PrivateNewsRow implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * The id field maps to the private_news_id column, while the other fields map to columns of
     * the same name as the field.
     */
    @ParserUtils.CursorField(fieldName = "private_news_id")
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
