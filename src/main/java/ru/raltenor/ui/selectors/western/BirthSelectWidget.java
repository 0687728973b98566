/*
 * Selector for the sender's country of birth. A click starts a remote request for the list of
 * birth countries. The widget shows a fixed title and no subtitle. getModelClass tells the base
 * class to expect BirthCountry items.
 */
package ru.raltenor.ui.selectors.western;

import android.content.Context;
import android.util.AttributeSet;

import org.jetbrains.annotations.Nullable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.BirthCountry;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.selectors.base.SelectWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_selector)
public class BirthSelectWidget extends SelectWidget<BirthCountry> {

	public BirthSelectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public BirthSelectWidget(Context context) {
		super(context);
		init(null);
	}

	public BirthSelectWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.sender_country_birth_western_union);
	}

	@Override
	public boolean showSelectedSubtitle() {
		// Returning false means the null subtitle name below is paired with a hidden subtitle.
		return false;
	}

	@Nullable
	@Override
	public String getSelectedSubtitleName() {
		return null;
	}

	@Override
	public void onClicked() {
		RemoteRequest.startGetBirthCountries(getContext(), getMessageBox(), 723);
	}

	@Override
	public Class<BirthCountry> getModelClass() {
		return BirthCountry.class;
	}

}
