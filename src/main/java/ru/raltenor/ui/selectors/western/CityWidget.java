/*
 * City selector that works only once both a country code and a state code are known, unless
 * viewMode is on. Each setter checks again whether the widget is enabled. A disabled widget is
 * drawn at half opacity. A click requests the cities for that country and state pair.
 */
package ru.raltenor.ui.selectors.western;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.jetbrains.annotations.Nullable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.City;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.selectors.base.SelectWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selector)
public class CityWidget extends SelectWidget<City> {

	public String countryCode;
	public String stateCode;

	public CityWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
		// Both codes are still null here, so the widget starts enabled only when viewMode is true.
		setEnabled(viewMode || (countryCode != null && stateCode != null));
	}

	public CityWidget(Context context) {
		super(context);
		init(null);
		setEnabled(viewMode || (countryCode != null && stateCode != null));
	}

	public CityWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		setEnabled(viewMode || (countryCode != null && stateCode != null));
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.receiver_city_western_union);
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
		// Setting either code to null disables the widget again.
		setEnabled(viewMode || (countryCode != null && stateCode != null));
	}

	public void setStateCode(String code) {
		stateCode = code;
		setEnabled(viewMode || (countryCode != null && stateCode != null));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Dims the widget to 0.5 alpha when disabled, so its state is visible without an extra
		// view.
		setAlpha(enabled ? 1f : 0.5f);
	}

	@Override
	public void onClicked() {
		// The enabled check only tests for null, so with countryCode "" and stateCode "CA" the
		// widget is enabled, yet a click does nothing.
		if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(stateCode)) {
			RemoteRequest.startGetCities(getContext(), getMessageBox(), 723, countryCode, stateCode);
		}
	}

	@Override
	public Class<City> getModelClass() {
		return City.class;
	}

}
