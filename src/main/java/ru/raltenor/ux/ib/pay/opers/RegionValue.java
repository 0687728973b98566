/*
 * A region row, mapped from the region cursor by column name and passed between the picker and the
 * widget as JSON. The defaults, id -1 and an empty name, mean nothing is chosen; hasData and
 * validate apply the same test.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Регион
 */
public class RegionValue implements Serializable, OutsidePayRubValuesValidator, HasDataInterface {
    public static final long serialVersionUID = 1L;
    /**
     * ИД
     */
    @ParserUtils.CursorField(fieldName = "_id")
    public Integer id = -1;
    /**
     * Название
     */
    @ParserUtils.CursorField(fieldName = "name")
    public String name = "";
    /**
     * Номер
     */
    @ParserUtils.CursorField(fieldName = "region")
    public Long region = -1L;

    @Override
    public boolean hasData() {
        // Example: id 12 with a name gives true, while the default id -1, a null id or an empty
        // name give false.
        if (id == null || id < 0) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return true;
    }

    @Override
    public Integer validate() {
        // Returns the "region not selected" string resource in the same cases where hasData is
        // false; null means the value is valid.
        if (id == null || id < 0) {
            return R.string.ne_vibran_region;
        }
        if (TextUtils.isEmpty(name)) {
            return R.string.ne_vibran_region;
        }
        
        return null;
    }
}
