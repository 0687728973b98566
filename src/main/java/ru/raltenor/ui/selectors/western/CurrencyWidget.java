/*
 * Currency selector that depends on a country code. The widget is enabled once a code is set or
 * when viewMode is on, and disabled at half opacity otherwise. A click requests the currencies for
 * that country. Each selection stored through setData is also sent to the CurrencySelectedListener
 * on the UI thread.
 */
package ru.raltenor.ui.selectors.western;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.jetbrains.annotations.Nullable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.CountryCurrency;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.selectors.base.SelectWidget;
import ru.raltenor.ui.selectors.western.listeners.CurrencySelectedListener;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selector)
public class CurrencyWidget extends SelectWidget<CountryCurrency> {

	public String countryCode;
	public CurrencySelectedListener currencyListener;

	public CurrencyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
		// countryCode is null right after construction, so only viewMode can enable the widget
		// here.
		setEnabled(viewMode || countryCode != null);
	}

	public CurrencyWidget(Context context) {
		super(context);
		init(null);
		setEnabled(viewMode || countryCode != null);
	}

	public CurrencyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		setEnabled(viewMode || countryCode != null);
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.valuta_perevoda_western);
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
		// An empty code passes the enabled check but makes the click a no-op.
		if (!TextUtils.isEmpty(countryCode)) {
			RemoteRequest.startGetCurrencies(getContext(), getMessageBox(), 723, countryCode);
		}
	}

	@Override
	public Class<CountryCurrency> getModelClass() {
		return CountryCurrency.class;
	}

	public void setSelectedListener(CurrencySelectedListener listener) {
		currencyListener = listener;
	}

	@Override
	public void setData(CountryCurrency data) {
		super.setData(data);
		// The Activity cast requires an Activity context. The listener is read when the runnable
		// runs, so it may be set after setData.
		CountryCurrency countryCurrency = data;
		((Activity)getContext()).runOnUiThread(() -> {
			if (currencyListener != null) {
				currencyListener.onSelectedCurrencyListener(countryCurrency);
			}
		});
	}

}
