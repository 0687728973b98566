package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;

/**
 * Значения полей виджета причины (страна, дата, комментарий)
 */
public class CauseValues implements EmptyChecker, HasDataInterface {

	// Страна проведения операции
	public String countryCause;

	// Дата проведения операции
	public String dateCause;

	// Комментарий по операции
	public String conditionsCause;

	/**
	 * Возвращает строку со страной проведения операции для отображения (если не заполнено, возвращает строку ne_zapolneno)
	 */
	public String getCountryValue(Context context) {
		if (TextUtils.isEmpty(countryCause)) {
			return context.getString(R.string.ne_zapolneno);
		}
		return countryCause;
	}

	/**
	 * Возвращает дату проведения операции для отображения (если не заполнено, возвращает строку ne_zapolneno)
	 */
	public String getDateValue(Context context) {
		if (TextUtils.isEmpty(dateCause)) {
			return context.getString(R.string.ne_zapolneno);
		}
		return dateCause;
	}

	/**
	 * Возвращает комментарий операции для отображения (если не заполнено, возвращает строку ne_zapolneno)
	 */
	public String getCommentValue(Context context) {
		if (TextUtils.isEmpty(conditionsCause)) {
			return context.getString(R.string.ne_zapolneno);
		}
		return conditionsCause;
	}

	/**
	 * True only when all three values are empty; the widget then shows the placeholder layout
	 * instead of the values.
	 */
	@Override
	public boolean isEmpty() {
		return TextUtils.isEmpty(countryCause)
				&& TextUtils.isEmpty(dateCause)
				&& TextUtils.isEmpty(conditionsCause);
	}

	/**
	 * Unlike isEmpty, the country is ignored here: a value with only a country reports no data,
	 * though isEmpty still returns false for it.
	 */
	@Override
	public boolean hasData() {
		if (dateCause != null && !TextUtils.isEmpty(dateCause)) {
			return true;
		}
		if (conditionsCause != null && !TextUtils.isEmpty(conditionsCause)) {
			return true;
		}
		return false;
	}
}
