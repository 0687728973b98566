/*
 * State selector that depends on a country code. The widget is enabled once a code is set or when
 * viewMode is on, and disabled at half opacity otherwise. A click requests the states for that
 * country. Each selection stored through setData is also sent to the StateSelectedListener on the
 * UI thread.
 */
package ru.raltenor.ui.selectors.western;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.jetbrains.annotations.Nullable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.State;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.selectors.base.SelectWidget;
import ru.raltenor.ui.selectors.western.listeners.StateSelectedListener;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selector)
public class StateWidget extends SelectWidget<State> {

	public String countryCode;
	public StateSelectedListener stateListener;

	public StateWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
		// countryCode is still null after construction, so only viewMode can enable the widget
		// here.
		setEnabled(viewMode || countryCode != null);
	}

	public StateWidget(Context context) {
		super(context);
		init(null);
		setEnabled(viewMode || countryCode != null);
	}

	public StateWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		setEnabled(viewMode || countryCode != null);
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.receiver_state_western_union);
	}

	@Override
	public boolean showSelectedSubtitle() {
		return false;
	}

	@Nullable
	@Override
	public String getSelectedSubtitleName() {
		return null;
	}

	public void setCountryCode(String code) {
		countryCode = code;
		// Passing null disables the widget again. An empty string keeps it enabled.
		setEnabled(viewMode || countryCode != null);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}

	@Override
	public void onClicked() {
		// An empty code leaves the widget enabled but makes the click a no-op.
		if (!TextUtils.isEmpty(countryCode)) {
			RemoteRequest.startGetStates(getContext(), getMessageBox(), 723, countryCode);
		}
	}

	@Override
	public Class<State> getModelClass() {
		return State.class;
	}

	public void setSelectedListener(StateSelectedListener listener) {
		stateListener = listener;
	}

	@Override
	public void setData(State data) {
		super.setData(data);
		State state = data;
		((Activity)getContext()).runOnUiThread(() -> {
			if (stateListener != null) {
				stateListener.onSelectedState(state);
			}
		});
	}

}
