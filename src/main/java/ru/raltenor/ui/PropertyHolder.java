package ru.raltenor.ui;

import ru.raltenor.io.resp.rec.IbPayProp;

/**
 * A view that edits one payment property.
 */
public interface PropertyHolder {
    /**
     * Возвращает свойство платежа с введённым значением.
     */
    public IbPayProp getIbPayProp();

    /**
     * Устанавливает значение поля.
     */
    public void setValue(String value);

}
