/*
 * Describes one property that a payment receiver asks for, together with the value the user
 * entered for it. getTypePayProp copies part of it into an IbTypePayProp, and valueIsValid checks
 * the value against the required flag and the regex pattern. Most fields carry a
 * ParserUtils.CursorField column name; deleted and value do not.
 */
package ru.raltenor.io.resp.rec;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.io.resp.pay.doc.IbTypePayProp;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Свойство получателя платежа
 */
public class IbPayProp
        implements Serializable {
    public static final long serialVersionUID = 1L;

    //Тип Телефон
    public static final String TYPE_PHONE = "phone";

    /**
     * Copies only id, label (as name) and value into a new IbTypePayProp; pattern, required and
     * the other fields are not carried over.
     */
    public IbTypePayProp getTypePayProp() {
        IbTypePayProp prop = new IbTypePayProp();
        prop.id = id;
        prop.name = label;
        prop.value = value;
        return prop;
    }

    @ParserUtils.CursorField(fieldName = "prop_id")
    public Long id;
    public Boolean deleted;

    /**
     * Наименование
     */
    @ParserUtils.CursorField(fieldName = "label")
    public String label;
    /**
     * Обазятельное
     */
    @ParserUtils.CursorField(fieldName = "required")
    public Boolean required;

    /**
     * Тип
     */
    @ParserUtils.CursorField(fieldName = "accountType")
    public String type;

    /**
     * Пример
     */
    @ParserUtils.CursorField(fieldName = "example")
    public String example;

    /**
     * Паттерн
     */
    @ParserUtils.CursorField(fieldName = "pattern")
    public String pattern;

    /**
     * Длина
     */
    @ParserUtils.CursorField(fieldName = "length")
    public Long length;

    /**
     * Активно
     */
    @ParserUtils.CursorField(fieldName = "is_active")
    public Boolean active;

    /**
     * Описание
     */
    @ParserUtils.CursorField(fieldName = "desc1")
    public String desc1;

    /**
     * Описание 2
     */
    @ParserUtils.CursorField(fieldName = "desc2")
    public String desc2;

    @ParserUtils.CursorField(fieldName = "psize")
    public Long psize;

    /**
     * Значение, собственно текущее значение пользователя
     */
    public String value;

    public boolean valueIsValid() {
        // TextUtils.isEmpty treats both null and "" as empty.
        boolean success = !TextUtils.isEmpty(value);
        if (!success) {
            // An empty value passes unless required is Boolean.TRUE, so a null required counts as
            // optional. With required null and value "", the result is true.
            return !Boolean.TRUE.equals(required);
        }
        // String.matches must match the whole value, not just part of it. With pattern "\\d{3}",
        // "123" passes and "1234" fails. A malformed pattern makes matches throw
        // PatternSyntaxException.
        return pattern == null || value.matches(pattern);
    }
}
