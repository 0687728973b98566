/*
 * Kbk code directory entry with code and description from same-named cursor columns. It reports
 * whether it holds data and writes its fields into a Bundle.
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
public class TaxKbkItem implements Serializable, HasDataInterface, DataStateInterface {

    public static final long serialVersionUID                       = 1L;

    @ParserUtils.CursorField(fieldName = "code")
    public String code;

    @ParserUtils.CursorField(fieldName = "description")
    public String description;

    @Override
    public boolean hasData() {
        // True if at least one of code or description is non-empty.
        return !(code == null || TextUtils.isEmpty(code)) ||
                !(description == null || TextUtils.isEmpty(description));
    }

    @Override
    public Bundle saveDataState() {
        Bundle bundle = new Bundle();
        // Only non-empty values are stored; a missing key reads back as null from the bundle.
        if (!TextUtils.isEmpty(code)) {
            bundle.putString("code", code);
        }
        if (!TextUtils.isEmpty(description)) {
            bundle.putString("description", description);
        }
        return bundle;
    }
}
