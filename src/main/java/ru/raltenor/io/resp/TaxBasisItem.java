/*
 * Tax basis directory entry whose code and description come from cursor columns of the same names.
 * It reports whether it has content and saves its fields into a Bundle.
 */
package ru.raltenor.io.resp;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Хранимая сущность-справочник
 */
public class TaxBasisItem implements Serializable, HasDataInterface, DataStateInterface {

    public static final long serialVersionUID                       = 1L;

    @ParserUtils.CursorField(fieldName = "code")
    public String code;

    @ParserUtils.CursorField(fieldName = "description")
    public String description;

    @Override
    public boolean hasData() {
        // True when either field is non-empty; TextUtils.isEmpty already treats null as empty.
        return !(code == null || TextUtils.isEmpty(code)) ||
                !(description == null || TextUtils.isEmpty(description));
    }

    @Override
    public Bundle saveDataState() {
        Bundle bundle = new Bundle();
        // Empty fields are left out of the bundle, so reading "code" back yields null for them.
        if (!TextUtils.isEmpty(code)) {
            bundle.putString("code", code);
        }
        if (!TextUtils.isEmpty(description)) {
            bundle.putString("description", description);
        }
        return bundle;
    }
}
