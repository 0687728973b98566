/*
 * Clickable view that shows a title and an icon read from XML attributes and holds the card number
 * value for a card-to-card transfer. When enabled, a click packs the stored value and titles into
 * EnterCardNumberStartParams and opens the entry screen, as a fragment on tablets or as an
 * activity otherwise; when disabled, it shows the configured message in a dialog. readValues later
 * picks up a JSON string saved under the widget's id, consumes it and installs it through
 * setEnterCardNumberValue, which refreshes the view and notifies the update listener. Because that
 * id is the storage key, each widget needs a distinct id.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_entercardnumber)
public class EnterCardNumberWidget extends BaseWidget {

	/**
	 * Wrapper for add OnClickListener save
	 */
	public class ClickListenerWrapper implements OnClickListener {

		public final OnClickListener wrappedListener;

		public ClickListenerWrapper(OnClickListener wrappedListener) {
			this.wrappedListener = wrappedListener;
		}

		@Override
		public void onClick(View v) {
			if (enabled) {
				EnterCardNumberStartParams params = new EnterCardNumberStartParams();
				params.enterCardNumberValue = getStoredValue();
				params.title = getTitle();

				params.enterCardNumberTitle = getEnterCardNumberTitle();
				params.enterExpireDateTitle = getEnterExpireDateTitle();
				// getId() is also the key that readValues reads its stored result from.
				params.widgetId = getId();
				params.showExpireDate = isShowExpireDate();

				if (isTablet()) {
					EnterCardNumberFragment f = EnterCardNumberFragment.newInstance(params);
					replaceHimself(f, R.string.card2card);
				} else {
					EnterCardNumberActivity.start(getContext(), params);
				}
			} else if (!TextUtils.isEmpty(getDisabledClickMessage())) {
				// The message dialog needs a FragmentActivity context; in any other context a
				// disabled click shows nothing.
				if (getContext() instanceof FragmentActivity) {
					FragmentActivity activity = (FragmentActivity) getContext();
					AlertDialogUtils.show(activity,
							activity.getString(R.string.s_karty_na_kartu),
							getDisabledClickMessage());
				}
			}
			if (wrappedListener != null) {
				wrappedListener.onClick(v);
			}
		}
	}

	public static final String TAG = EnterCardNumberWidget.class
			.getSimpleName();

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_text)
	public TextView textView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.gridElementImage)
	public ImageView imageView;

	/**
	 * volatile because readValues replaces it from inside a TaskExecutor task, while the click
	 * handler reads it.
	 */
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public volatile EnterCardNumberValue enterCardNumberValue = new EnterCardNumberValue();
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.BOOLEAN)
	public volatile boolean enabled = true;
	public String disabledClickMessage;

	public String title;
	public String enterCardNumberTitle;
	public String enterExpireDateTitle;

	public boolean showExpireDate;

	/**
	 * Only its expiry date is consulted, and only in hasData.
	 */
	public EnterCardNumberValue filterCardNumber;
	public boolean readValuesPaused = false;

	public SelectSourceFragment.WidgetUpdatedListener widgetUpdatedListener = null;

	public EnterCardNumberWidget(Context context) {
		super(context);
		init(null);
	}

	public EnterCardNumberWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);

	}

	@SuppressLint("NewApi")
	public EnterCardNumberWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	public void fillValues() {
	}

	public EnterCardNumberValue getEnterCardNumberValue() {
		return enterCardNumberValue;
	}

	@Override
	public boolean hasData() {
		// Returns true as soon as any of the three titles is non-empty or the filter has any part
		// of an expiry date; otherwise it reports that there is no data.
		if (title != null && !TextUtils.isEmpty(title)) {
			return true;
		}
		if (enterCardNumberTitle != null
				&& !TextUtils.isEmpty(enterCardNumberTitle)) {
			return true;
		}
		if (enterExpireDateTitle != null
				&& !TextUtils.isEmpty(enterExpireDateTitle)) {
			return true;
		}
		if (filterCardNumber != null && !filterCardNumber.isEmptyExpireDate()) {
			return true;
		}
		return false;
	}

	@Override
	public void postInit(AttributeSet attrs) {
		// считываем значения из xml
		TypedArray a = null;
		try {
			a = getContext().obtainStyledAttributes(attrs,
					R.styleable.EnterCardNumberWidget);

			a.getString(0);
			// Attribute indexes follow R.styleable.EnterCardNumberWidget: 4 is the disabled-click
			// message, 3 the title, 5 and 6 the screen titles, 1 the expiry flag (false when
			// absent) and 2 the image.
			disabledClickMessage = a.getString(4);
			title = a.getString(3);
			textView.setText(title);

			setEnterCardNumberTitle(a.getString(5));
			setEnterExpireDateTitle(a.getString(6));

			showExpireDate = a.getBoolean(1, false);

			// Ресурс картинки
			if (a.hasValue(2)) {
				int idImage = a.getResourceId(2, -1);
				// A missing or non-positive resource id leaves the layout's own image in place.
				if (idImage > 0) {
					imageView.setImageResource(idImage);
				}
			}
		} finally {
			// Recycled in finally, so the TypedArray is released even if setting a view value
			// throws.
			if (a != null) {
				a.recycle();
			}
		}
		// In the layout editor no wrapper is installed, so a preview never tries to open the entry
		// screen.
		if (!isInEditMode()) {
			super.setOnClickListener(new ClickListenerWrapper(null));
		}
	}

	@Override
	public void readValues() {
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

			@Override
			public void run(Object... params) {
				// While paused, the stored string is left in place, so a later call can still pick
				// it up.
				if (!readValuesPaused) {
					Context context = (Context) params[0];
					String key = String.valueOf(getId());
					String value = RaltenorContract.AdditionData.getString(context, key);
					if (!TextUtils.isEmpty(value)) {
						// Removed before it is parsed, so each stored result is applied at most
						// once.
						RaltenorContract.AdditionData.remove(context, key);
						Gson gson = ParserUtils.newGson();
						setEnterCardNumberValue(gson.fromJson(value,
								EnterCardNumberValue.class));
					}
				}
			}
		}, getContext());

	}

	public void setDisabledClickMessage(String disabledClickMessage) {
		this.disabledClickMessage = disabledClickMessage;
	}

	public void setEnabledWidget(boolean enabled) {
		this.enabled = enabled;
		// View.post queues the update on the UI thread, and enabled is read when the runnable
		// runs, so the last of several quick calls decides the state.
		textView.post(new Runnable() {

			@Override
			public void run() {
				getTextView().setEnabled(isWidgetEnabled());
			}
		});
	}

	public void setEnterCardNumberTitle(String enterCardNumberTitle) {
		this.enterCardNumberTitle = enterCardNumberTitle;
	}

	public void setEnterCardNumberValue(EnterCardNumberValue enterCardNumberValue) {
		this.enterCardNumberValue = enterCardNumberValue;
		// Listeners are told of the new value right after fillValuesInUiThread is called;
		// readValues reaches this setter from its task.
		fillValuesInUiThread();
		if (widgetUpdatedListener != null) {
			widgetUpdatedListener.updated(this, enterCardNumberValue);
		}
	}

	public void setEnterExpireDateTitle(String enterExpireDateTitle) {
		this.enterExpireDateTitle = enterExpireDateTitle;
	}

	public void setFilterCardNumber(EnterCardNumberValue filterCardNumber) {
		this.filterCardNumber = filterCardNumber;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Wrapping keeps the entry-screen behaviour when callers set their own listener; a null l
		// gives only the built-in behaviour.
		super.setOnClickListener(new ClickListenerWrapper(l));
	}

	public void setReadValuesPause(boolean pause) {
		this.readValuesPaused = pause;
	}

	public void setShowExpireDate(boolean showExpireDate) {
		this.showExpireDate = showExpireDate;
	}

	public void setWidgetUpdatedListener(
			SelectSourceFragment.WidgetUpdatedListener widgetUpdatedListener) {
		this.widgetUpdatedListener = widgetUpdatedListener;
	}

	private String getDisabledClickMessage() {
		return disabledClickMessage;
	}

	private String getEnterCardNumberTitle() {
		return enterCardNumberTitle;
	}

	private String getEnterExpireDateTitle() {
		return enterExpireDateTitle;
	}

	private EnterCardNumberValue getStoredValue() {
		return enterCardNumberValue;
	}

	private TextView getTextView() {
		return textView;
	}

	private String getTitle() {
		return title;
	}

	/***
	 * Виджет активен (можно нажать кнопку)?
	 * 
	 * @return True если активен, иначе False
	 */
	private boolean isWidgetEnabled() {
		return enabled;
	}

	private boolean isShowExpireDate() {
		return showExpireDate;
	}

}
