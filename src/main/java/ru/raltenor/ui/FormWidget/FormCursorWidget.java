package ru.raltenor.ui.FormWidget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Виджет для отображния курсора (таблицы) в виде формы
 */
public class FormCursorWidget extends FormWidget {

	public static final String TAG = FormCursorWidget.class.getSimpleName();
	public Map<String, String> values = new HashMap<String, String>();

	/**
	 * Reads only the row the cursor points at now; the caller must have moved it onto a valid row.
	 * Values are keyed by column name, and a later column with the same name overwrites an earlier
	 * one.
	 */
	public final void loadCursor(Cursor cursor, ParamsCursorWidget params) {
		setOrientation(LinearLayout.VERTICAL);
		setParams(params);
		String[] columns = cursor.getColumnNames();
		for (int i = 0; i < columns.length; i++) {
			String columnName = columns[i];
			String value = cursor.getString(cursor.getColumnIndex(columnName));
			values.put(columnName, value);
		}
	}

	@Override
	public void bindValues(){

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		removeAllViews();
		View valueLayout = null;
		for (int i = 0; i < getParams().getColumns().length; i++) {
			int keyViewId = getParams().getNameId();
			int valueViewId = getParams().getValueId();
			int layoutId = getParams().getNameValueLayoutId();
			int keyTextId = getParams().getColumnNames(i);
			String valueName = getParams().getColumns(i);

			valueLayout = layoutInflater.inflate(layoutId, null);
			TextView tvKey = (TextView) valueLayout.findViewById(keyViewId);
			tvKey.setText(keyTextId);
			TextView tvValue = (TextView) valueLayout.findViewById(valueViewId);
			String value = values.get(valueName);
			// With nulls not accepted, a column missing from the cursor is skipped as well,
			// because the map lookup also gives null.
			if (!getParams().isNullAccepted() && value == null)
				continue;
			// показываем значение только в том случае, если форматер не нашел
			// вьюху
			if (getFormBinder() != null) {
				// The value text is set only when the binder did not draw the row itself.
				if (!getFormBinder().bindValue(valueLayout, values, valueName))
					tvValue.setText(values.get(valueName));
				else {
					// требуется очистка
					if (valueLayout.getParent() != null) {
						// A row the binder claims that already has a parent cannot be added again,
						// so a hidden placeholder view takes its place.
						valueLayout = new View(getContext());
						valueLayout.setVisibility(View.GONE);
					}
				}
			}
			else
				tvValue.setText(values.get(valueName));
			addView(valueLayout);
		}

		// Gets the last layout inflated, even if that row was skipped with continue.
		checkDelimiterInLastView(valueLayout);
	}

	public void setFormBinder(FormCursorBinder formBinder) {
		super.setFormBinder(formBinder);
	}

	public void setParams(ParamsCursorWidget params) {
		super.setParams(params);
	}

	public FormCursorWidget(Context context) {
		super(context);
	}

	public FormCursorWidget(Context context, Cursor cursor, ParamsCursorWidget params) {
		this(context);
		loadCursor(cursor, params);
	}

	/**
	 * Binder that sees the whole row map, so one column can be drawn from several values.
	 */
	public static abstract class FormCursorBinder extends FormBinder {
		/**
		 * Функция, позволяющая отобразить значение в произвольный вид, либо
		 * скрыть его вообще.
		 * <p/>
		 * Вызывается для каждой строки в отображаемом сообщении.
		 *
		 * @param valueView  - вьюха с значением столбца из курсора
		 * @param source     : массив, содержащий имена и соответствующие значения из курсора
		 * @param columnName : имя текущей колонки, для получения значения можно использовать
		 *                   массив values.
		 * @return : возвращает true, если функция самостоятельно отобразила значение
		 */
		public abstract boolean bindValue(View valueView, Map<String, String> source, String columnName);
	}

	public FormCursorBinder getFormBinder(){
		return (FormCursorBinder) super.getFormBinder();
	}

	public ParamsCursorWidget getParams() {
		return (ParamsCursorWidget) super.getParams();
	}

}
