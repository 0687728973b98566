/*
 * Compact view that shows the country, date and comment of an operation cause, or a placeholder
 * header when none is filled, and opens an editor when tapped. The tap passes the labels, the
 * current values and this view's id to CauseWidgetActivity or CauseWidgetDialogFragment. Their
 * CauseWidgetBehavior.save writes the values as JSON into AdditionData under that id and sends
 * BROADCAST_ACTION_SAVE. Every attached CauseWidget listens for that action and reloads through
 * readValues, so the view id is the only link between editor and widget. Two attached widgets with
 * the same id would compete for one entry.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

/**
 * Виджет страна+дата+условия операции
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_cause)
public class CauseWidget extends BaseWidget {

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_null_info)
	public LinearLayout nullInfoLayout;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_info)
	public LinearLayout infoLayout;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_causeCountry)
	public TextView countryView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_causeDate)
	public TextView dateView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_cause)
	public TextView commentView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_causeCountryHeader)
	public TextView countryHeaderView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_causeDateHeader)
	public TextView dateHeaderView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_causeCommentHeader)
	public TextView commentHeaderView;

	/**
	 * Created on first registration and then kept, so re-attaching registers the same instance
	 * again.
	 */
	public BaseBroadcastReceiver receiver;

	/**
	 * Null until setCauseValues, readValues or getCauseValues assigns it.
	 */
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public CauseValues values;

	public CauseFields fields;

	public CauseWidget(Context context) {
		super(context);
		init(null);
	}

	public CauseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CauseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	public void fillValues() {
		// A null object, or one with all three fields empty, shows the placeholder. If even one
		// field is filled, the info block is shown and the empty fields display the ne_zapolneno
		// string.
		if (values == null || values.isEmpty()) {
			nullInfoLayout.setVisibility(VISIBLE);
			infoLayout.setVisibility(GONE);
		} else {
			countryView.setText(values.getCountryValue(getContext()));
			dateView.setText(values.getDateValue(getContext()));
			commentView.setText(values.getCommentValue(getContext()));
			nullInfoLayout.setVisibility(GONE);
			infoLayout.setVisibility(VISIBLE);
		}
	}

	/**
	 * Never returns null: on the first call it creates and keeps an empty CauseValues, so callers
	 * may write into the result directly.
	 */
	public CauseValues getCauseValues() {
		if (values == null) {
			values = new CauseValues();
		}
		return values;
	}

	/**
	 * Delegates to CauseValues.hasData, where only the date or the comment count; a widget holding
	 * just a country reports false.
	 */
	@Override
	public boolean hasData() {
		if (values != null) {
			return values.hasData();
		}
		return false;
	}

	/**
	 * Paired with onAttachedToWindow and onDetachedFromWindow, so the widget listens only while
	 * attached. Any BROADCAST_ACTION_SAVE triggers readValues, which does nothing if no entry is
	 * stored under this widget's id.
	 */
	public final void registerReceiver() {
		if (receiver == null) {
			receiver = new BaseBroadcastReceiver() {
				@Override
				public void onReceiveHelper(Context context, Intent intent) {
					CauseWidget.this.readValues();
				}
			};
		}
		IntentFilter filter = BaseBroadcastReceiver.createFilter();
		filter.addAction(CauseWidgetBehavior.BROADCAST_ACTION_SAVE);
		BaseBroadcastReceiver.registerReceiver(getContext(), receiver, filter);
	}

	public final void unregisterReceiver() {
		if (receiver != null) {
			BaseBroadcastReceiver.unregisterReceiver(getContext(), receiver);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerReceiver();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterReceiver();
	}

	@Override
	public void postInit(AttributeSet attrs) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Display mode 0 opens the full-screen CauseWidgetActivity. Any other mode shows
				// the dialog, which requires the context to be a FragmentActivity, or the cast
				// throws.
				if (getDisplayMode() == 0) {
					CauseWidgetActivity.start(getContext(), fields, values, getId());
				} else {
					CauseWidgetDialogFragment.showDialog(
							((FragmentActivity) getContext()).getSupportFragmentManager(),
							fields,
							values,
							getId());
				}
			}
		});
		infoLayout.setVisibility(GONE);
		TypedArray styledAttributes = null;
		try {
			styledAttributes = getContext().obtainStyledAttributes(attrs,
					R.styleable.CauseWidget);

			fields = new CauseFields();
			// Indices follow the CauseWidget styleable: 0 is the comment label, 1 the country
			// label, 2 the date label and 3 the placeholder header. The same CauseFields object is
			// later handed to the editor.
			fields.textHeader = styledAttributes.getString(3);
			fields.textCountry = styledAttributes.getString(1);
			fields.textDate = styledAttributes.getString(2);
			fields.textComment = styledAttributes.getString(0);

			countryHeaderView.setText(fields.textCountry);
			dateHeaderView.setText(fields.textDate);
			commentHeaderView.setText(fields.textComment);
			((TextView) findViewById(R.id.textView_null_info)).setText(fields.textHeader);

		} finally {
			// recycle runs even if one of the setText calls above throws.
			if (styledAttributes != null) {
				styledAttributes.recycle();
			}
		}
	}

	public void setCauseValues(CauseValues values) {
		this.values = values;
        fillValuesInUiThread();
	}

	@Override
	public void readValues() {
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... args) {
				Context context = (Context) args[0];
				// Uses the key the editor saved under; for example, a widget with id 42 reads
				// entry "42". The entry is removed once read, so each saved result is applied
				// once, and an empty or absent entry leaves values untouched.
				String key = String.valueOf(getId());
				String json = RaltenorContract.AdditionData.getString(context, key);
				if (!TextUtils.isEmpty(json)) {
					RaltenorContract.AdditionData.remove(context, key);
					Gson gson = ParserUtils.newGson();
					values = gson.fromJson(json, CauseValues.class);
					fillValuesInUiThread();
				}
			}
		}, getContext());
	}

	/**
	 * Поведение виджета, детализация сохранения состояния
	 */
	public static class CauseWidgetBehavior {
		public static final String TAG = CauseWidgetBehavior.class.getSimpleName();

		/**
		 * Action string built from the class name; the widget's receiver filter matches on it.
		 */
		public static final String BROADCAST_ACTION_SAVE = TAG + "::action_save";

		/**
		 * The three extra keys are the same strings as CauseWidgetActivity's constants, so the
		 * activity's intent extras and these arguments carry identical keys.
		 */
		public static final String EXTRA_WIDGET_ID = "extra_widget_id";
		public int widgetId;

		public CauseValues causeValues;
		public static final String EXTRA_CONDITIONS_VALUES = "extra_conditions_values";

		public CauseFields causeFields;
		public static final String EXTRA_CONDITIONS_FIELDS = "extra_conditions_fields";

		/**
		 * A null bundle or missing keys leave fields and values null and widgetId at 0.
		 */
		public CauseWidgetBehavior(Bundle bundle) {
			if (bundle != null) {
				Gson gson = ParserUtils.newGson();
				if (bundle.containsKey(EXTRA_CONDITIONS_FIELDS)) {
					causeFields = gson.fromJson(bundle.getString(EXTRA_CONDITIONS_FIELDS), CauseFields.class);
				}
				if (bundle.containsKey(EXTRA_CONDITIONS_VALUES)) {
					causeValues = gson.fromJson(bundle.getString(EXTRA_CONDITIONS_VALUES), CauseValues.class);
				}
				if (bundle.containsKey(EXTRA_WIDGET_ID)) {
					widgetId = bundle.getInt(EXTRA_WIDGET_ID);
				}
			}
		}

		/**
		 * Null fields or values are left out; the widget id is always stored.
		 */
		public static Bundle buildArgs(CauseFields causeFields, CauseValues causeValues, int widgetId) {
			Bundle bundle = new Bundle();
			Gson gson = ParserUtils.newGson();
			if (causeFields != null) {
				bundle.putString(EXTRA_CONDITIONS_FIELDS, gson.toJson(causeFields));
			}
			if (causeValues != null) {
				bundle.putString(EXTRA_CONDITIONS_VALUES, gson.toJson(causeValues));
			}
			bundle.putInt(EXTRA_WIDGET_ID, widgetId);
			return bundle;
		}

		/**
		 * Сохраняет значения виджета в AdditionData и рассылает BROADCAST_ACTION_SAVE, по которому CauseWidget перечитывает значения
		 */
		public void save(Context context, CauseValues conditionsValuesParameter) {
			this.causeValues = conditionsValuesParameter;
			// Values are serialized here, before the task is handed to TaskExecutor, so later
			// edits to the same object do not change what is stored. The broadcast goes out only
			// after putString, so the widget's readValues finds the entry.
			final String key = String.valueOf(widgetId);
			Gson gson = ParserUtils.newGson();
			final String value = gson.toJson(conditionsValuesParameter);
			TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
				@Override
				public void run(Object... args) {
					Context context = (Context) args[0];
					String key = (String) args[1];
					String json = (String) args[2];
					RaltenorContract.AdditionData.putString(context, key, json);
					Intent intent = new Intent(BROADCAST_ACTION_SAVE);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}, context, key, value);
		}
	}
}
