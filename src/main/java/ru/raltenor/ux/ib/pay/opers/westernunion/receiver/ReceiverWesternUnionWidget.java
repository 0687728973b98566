/*
 * Shows a read-only summary of a Western Union receiver (destination country, optional state and
 * city, and names) and opens an editor when tapped. A tap passes the view id and the current
 * values to an editor. On tablets that editor is a ReceiverWesternUnionWidgetFragment shown in
 * place of this widget; otherwise it is ReceiverWesternUnionWidgetActivity. The editor stores its
 * JSON result in RaltenorContract.AdditionData under the id as a string. readValues later takes
 * that entry, replaces values, refreshes the views and notifies the listener, so the view id is
 * what links a result back to this widget.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.selectors.western.CityWidget;
import ru.raltenor.ui.selectors.western.DestinationCountryWidget;
import ru.raltenor.ui.selectors.western.StateWidget;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentUtils;

/** Виджет настройки данных получателя Western Union перевода */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_receiver_westernunion)
public class ReceiverWesternUnionWidget extends BaseWidget {

	/** Виджет выбора страны */
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.destinationCountryWidget)
	public DestinationCountryWidget countryWidget;
	/** Виджет выбора штата */
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.stateWidget)
	public StateWidget stateWidget;
	/** Виджет выбора города */
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.cityWidget)
	public CityWidget cityWidget;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tvFirstName)
	public TextView firstNameText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tvLastName)
	public TextView lastNameText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.llMiddleName)
	public View middleNameLayout;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.llFirstName)
	public View firstNameLayout;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.llLastName)
	public View lastNameLayout;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tvMiddleNameTitle)
	public TextView middleNameTitle;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tvLastNameTitle)
	public TextView lastNameTitle;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tvMiddleName)
	public TextView middleNameText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_receiver_data_undefined)
	public TextView undefinedText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_error)
	public TextView errorText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ivReceiverArrow)
	public ImageView arrowImage;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_receiver_info)
	public LinearLayout infoLayout;
	/** true - только просмотр, без перехода к редактированию */
	public boolean disabled = false;
	/**
	 * Saved by the view annotations as an object; null means nothing has been chosen yet, which
	 * hasData reports and fillValues shows as the placeholder text.
	 */
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public ReceiverWesternValues values;
	/**
	 * Called from readValues only when freshly read values pass validate with no error.
	 */
	public ReceiverWesternUnionSelectedListener selectedListener;
	/**
	 * Checked when the readValues task runs; while it is true, a stored editor result is neither
	 * read nor removed, so it stays for a later read.
	 */
	public boolean readValuesPaused = false;

	/** Возвращает или создает данные для виджета */
	public ReceiverWesternValues getWesternReceiverValues() {
		// Creates empty values on first use so callers, including the editor launch, always get an
		// object even before anything was chosen.
		if (values == null) {
			values = new ReceiverWesternValues();
		}
		return values;
	}

	/** Отображает error */
	public void setError(String error) {
		// With a context that is not an Activity the call does nothing.
		if (!(getContext() instanceof Activity))
			return;
		if (TextUtils.isEmpty(error)) {
			errorText.setText("");
			errorText.setVisibility(View.GONE);
		} else {
			errorText.setText(error);
			errorText.setVisibility(View.VISIBLE);
			// Scrolls the message into view so the user sees why the check failed.
			BaseFragmentUtils.scrollAndAnimate(errorText);
		}
	}

	/** Очищает error */
	public void clearError() {
		if (!(getContext() instanceof Activity))
			return;
		errorText.setText("");
		errorText.setVisibility(View.GONE);
	}

	/**
	 * Проверяет валидность и заполненность данных получателя. Возвращает true
	 * или false в зависимости результата проверки. При неудачной проверке
	 * устанавливает сообщение об ошибке
	 */
	public boolean validateReceiver() {
		// validate returns a string resource id describing a problem, or null when the data
		// passes; the id is turned into text here for setError.
		Integer errorResId = getWesternReceiverValues().validate();
		if (errorResId == null) {
			clearError();
			return true;
		} else {
			setError(getContext().getString(errorResId));
			return false;
		}
	}

	@Override
	public void fillValues() {
		// The arrow marks the summary as tappable, so it is hidden in view-only mode.
		arrowImage.setVisibility(disabled ? View.GONE : View.VISIBLE);
		if (values != null) {
			// Becomes true as soon as any part of the summary is shown; if nothing is shown, the
			// placeholder replaces an otherwise empty info block.
			boolean isDataChanged = false;
			if (values.destinationCountry != null) {
				countryWidget.setData(values.destinationCountry);
				countryWidget.setVisibility(View.VISIBLE);
				isDataChanged = true;
				// State and city rows follow the country: for example, a country whose
				// getNeedState is true and getNeedCity is false shows the state row and hides the
				// city row.
				if (values.destinationCountry.getNeedState()) {
					stateWidget.setData(values.state);
					stateWidget.setVisibility(View.VISIBLE);
				} else {
					stateWidget.setVisibility(View.GONE);
				}
				if (values.destinationCountry.getNeedCity()) {
					cityWidget.setData(values.city);
					cityWidget.setVisibility(View.VISIBLE);
				} else {
					cityWidget.setVisibility(View.GONE);
				}
			} else {
				countryWidget.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(values.firstName)) {
				firstNameLayout.setVisibility(View.VISIBLE);
				firstNameText.setText(values.firstName);
				isDataChanged = true;
			} else {
				firstNameLayout.setVisibility(View.GONE);
			}
			// In the Spanish format lastName is shown under the father-name title and motherName
			// takes the middle-name row; otherwise the same rows show the last name and middle
			// name.
			if (values.spainFormat) {
				if (!TextUtils.isEmpty(values.lastName)) {
					lastNameTitle.setText(R.string.fathername);
					lastNameText.setText(values.lastName);
					lastNameLayout.setVisibility(View.VISIBLE);
					isDataChanged = true;
				} else {
					lastNameLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(values.motherName)) {
					middleNameText.setText(values.motherName);
					middleNameTitle.setText(R.string.mothername);
					middleNameLayout.setVisibility(View.VISIBLE);
					isDataChanged = true;
				} else {
					middleNameLayout.setVisibility(View.GONE);
				}
			} else {
				if (!TextUtils.isEmpty(values.lastName)) {
					lastNameTitle.setText(R.string.lastname);
					lastNameText.setText(values.lastName);
					lastNameLayout.setVisibility(View.VISIBLE);
					isDataChanged = true;
				} else {
					lastNameLayout.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(values.middleName)) {
					middleNameTitle.setText(R.string.middlename);
					middleNameText.setText(values.middleName);
					middleNameLayout.setVisibility(View.VISIBLE);
					isDataChanged = true;
				} else {
					middleNameLayout.setVisibility(View.GONE);
				}
			}
			if (isDataChanged) {
				infoLayout.setVisibility(View.VISIBLE);
				undefinedText.setVisibility(View.GONE);
			} else {
				infoLayout.setVisibility(View.GONE);
				undefinedText.setVisibility(View.VISIBLE);
			}
		} else {
			// A missing values object is shown like an empty one.
			infoLayout.setVisibility(View.GONE);
			undefinedText.setVisibility(View.VISIBLE);
		}
	}

	/** Устанавливает данные {@link ReceiverWesternValues} */
	public void setData(ReceiverWesternValues receiver) {
		// The reference is stored as given, so later changes to the passed object are also seen by
		// this widget.
		values = receiver;
		fillValuesInUiThread();
	}

	@Override
	public void postInit(AttributeSet attrs) {
		// Layout previews skip attribute reading and the click handler.
		if (isInEditMode()) {
			// Запуск в режиме тестирования
			return;
		}
		TypedArray a = null;
		try {
			a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ReceiverWesternUnionWidget, 0, 0);
			// Index 0 is the first attribute of the ReceiverWesternUnionWidget styleable; if it is
			// absent, disabled keeps its current value.
			if (a.hasValue(0)) {
				disabled = a.getBoolean(0, false);
			}
		} finally {
			// The null check covers obtainStyledAttributes failing before a TypedArray was
			// obtained.
			if (a != null)
				a.recycle();
		}
		setEnabled(!disabled);
		if (!disabled) {
			// Only editable widgets get a click handler; both branches pass getId(), which the
			// editor later uses as its AdditionData key.
			setOnClickListener(view -> {
				if (isTablet()) {
					replaceHimself(
							ReceiverWesternUnionWidgetFragment.newInstance(
									getId(), getWesternReceiverValues()),
							R.string.send_perevod_western_union);
				} else {
					ReceiverWesternUnionWidgetActivity.start(getContext(),
							getId(), getWesternReceiverValues());
				}
			});
		}
	}

	public ReceiverWesternUnionWidget(Context context) {
		super(context);
		init(null);
	}

	public ReceiverWesternUnionWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ReceiverWesternUnionWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	public boolean hasData() {
		return values != null;
	}

	@Override
	public void readValues() {
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... params) {
				if (readValuesPaused) {
					return;
				}
				Context context = (Context) params[0];
				// Must match String.valueOf(widgetId) written by
				// ReceiverWesternUnionWidgetFragment.saveResult, or the result is never found.
				String key = String.valueOf(getId());
				String json = RaltenorContract.AdditionData.getString(context, key);
				// No stored entry means the editor has saved nothing since the last read, so the
				// current values stay.
				if (TextUtils.isEmpty(json))
					return;
				// Removing the entry before applying it makes each saved result apply only once.
				RaltenorContract.AdditionData.remove(context, key);
				ReceiverWesternValues data = ParserUtils.newGson().fromJson(json,
						ReceiverWesternValues.class);
				values = data;
				fillValuesInUiThread();
				// Invalid results are still shown, but the listener hears only about data that
				// passes validate.
				if (selectedListener != null
						&& values.validate() == null) {
					selectedListener.onSelected(values);
				}
			}
		}, getContext());
	}

	public void setReadValuesPause(boolean paused) {
		this.readValuesPaused = paused;
	}

	/**
	 * Устанавливаем листенер окончании работы виджета с помощью валидации без
	 * ошибки
	 */
	public void setSelectedReceiverListener(
			ReceiverWesternUnionSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
}
