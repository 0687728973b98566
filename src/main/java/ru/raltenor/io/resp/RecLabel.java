package ru.raltenor.io.resp;

import ru.raltenor.utils.project.ParserUtils;

/**
 * Вспомогательная сущность для ParserUtils.
 * <p>
 * Префикс Rec_ поставлен для того, чтобы не было конфликта имен полей с другими курсорами
 * Используется в качестве вспомогалеьной сущности при выборке объединением для заполнения связи операций с лейблами
 */
public class RecLabel {

    /**
     * Column names are prefixed to avoid clashes in the joined cursor that links operations to
     * labels; renaming a column means changing the query alias as well.
     */
    @ParserUtils.CursorField(fieldName = "rec_id")
    public Long recId;

    @ParserUtils.CursorField(fieldName = "cat_cat_id")
    public String catId;

    @ParserUtils.CursorField(fieldName = "cat_name")
    public String catName;

    @ParserUtils.CursorField(fieldName = "cat_label")
    public String catLabel;

    @ParserUtils.CursorField(fieldName = "label")
    public String label;

}
