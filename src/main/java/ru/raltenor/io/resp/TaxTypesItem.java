/*
 * Tax type directory entry read from the code and description columns, with a default "not
 * defined" entry. It reports whether it holds data and saves its fields into a Bundle.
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
public class TaxTypesItem implements Serializable, HasDataInterface, DataStateInterface {

	public static final long serialVersionUID                       = 1L;

	@ParserUtils.CursorField(fieldName = "code")
	public String code;

	@ParserUtils.CursorField(fieldName = "description")
	public String description;

	/**
	 * Builds a fallback with code "0" and the Russian text for "not defined"; hasData is true for
	 * it, since code is non-empty.
	 */
	public static TaxTypesItem createDefault() {
        TaxTypesItem item = new TaxTypesItem();
        item.code = "0";
        item.description = "Не определен";
        return item;
	}

    @Override
    public boolean hasData() {
        // True when either field is non-empty, so the default item counts as having data.
        return !(code == null || TextUtils.isEmpty(code)) ||
        !(description == null || TextUtils.isEmpty(description));
    }

    @Override
    public Bundle saveDataState() {
        Bundle bundle = new Bundle();
        // Keys are added only for non-empty values; an item with both fields empty yields an empty
        // bundle.
        if (!TextUtils.isEmpty(code)) {
            bundle.putString("code", code);
        }
        if (!TextUtils.isEmpty(description)) {
            bundle.putString("description", description);
        }
        return bundle;
    }
}
