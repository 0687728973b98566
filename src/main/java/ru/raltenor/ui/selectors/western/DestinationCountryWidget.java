/*
 * Destination country selector with its own layout. postInit reads a title, a placeholder and a
 * text size from XML attributes and applies the size and the placeholder to the data text view.
 * fillValues shows the title and either the chosen country's name or the placeholder. Each
 * selection stored through setData is also sent to the DestinationCountrySelectedListener on the
 * UI thread.
 */
package ru.raltenor.ui.selectors.western;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.selectors.base.SelectWidget;
import ru.raltenor.ui.selectors.western.listeners.DestinationCountrySelectedListener;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selector_destination_country)
public class DestinationCountryWidget extends SelectWidget<DestinationCountry> {

	public String title;
	public String placeholder;
	public float textSize;

	public DestinationCountrySelectedListener destinationListener;

	public DestinationCountryWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public DestinationCountryWidget(Context context) {
		super(context);
		init(null);
	}

	public DestinationCountryWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@Override
	public void postInit(AttributeSet attrs) {
		TypedArray ta = null;
		try {
			ta = getContext().obtainStyledAttributes(attrs, R.styleable.DestinationCountryWidget);
			// styleable indices: 2 = title, 0 = placeholder, 1 = text size
			title = ta.getString(2);
			placeholder = ta.getString(0);
			// getDimension returns pixels, and 0 means the attribute was not given. For example,
			// 16px in XML gives setTextSize(PX, 16), while a missing value falls back to 12sp.
			textSize = ta.getDimension(1, 0);
			TextView closeBtn = findViewById(R.id.tv_data);
			if (textSize != 0) {
				closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			} else {
				closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
			}
			if(placeholder != null) {
				closeBtn.setText(placeholder);
			}
		} finally {
			// Recycling in finally returns the TypedArray even if a lookup throws.
			if (ta != null) {
				ta.recycle();
			}
		}
		// Runs after the fields are filled, so any override it calls returns the styled values.
		super.postInit(attrs);
	}

	@Override
	public String getTitle() {
		// Falls back to the string resource when the XML attribute gave no title.
		if(title == null) {
			return getContext().getString(R.string.receiver_country_western_union);
		}
		return title;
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

	@Override
	public void fillValues() {
		TextView title = findViewById(R.id.tv_title);
		// Each view lookup is checked for null, so a layout without these ids is skipped.
		if(title != null) {
			title.setText(getTitle());
		}
		TextView data = findViewById(R.id.tv_data);
		if(data != null) {
			// Without data or a name the placeholder is shown, and a null placeholder leaves the
			// text empty.
			if(this.data != null && this.data.getName() != null) {
				data.setText(this.data.getName());
			} else {
				data.setText(placeholder);
			}
		}
	}

	@Override
	public void onClicked() {
		RemoteRequest.startGetDestinationCountries(getContext(), getMessageBox(), 723);
	}

	@Override
	public Class<DestinationCountry> getModelClass() {
		return DestinationCountry.class;
	}

	public void setSelectedListener(DestinationCountrySelectedListener listener) {
		destinationListener = listener;
	}

	@Override
	public void setData(DestinationCountry data) {
		// Needs an Activity context for the cast. The listener is read only when the runnable
		// runs.
		super.setData(data);
		DestinationCountry country = data;
		((Activity)getContext()).runOnUiThread(() -> {
			if (destinationListener != null) {
				destinationListener.onSelectedDestinationCountry(country);
			}
		});
	}

}
