/*
 * Shows a payment document's status as a colored label: setStatus picks a background drawable and
 * a text color from the status group, and setText fills the label and marks the widget as holding
 * data, which hasData reports.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.history.IbPayHistoryBaseFieldsDoc;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_paystatus)
public class PayStatusWidget extends BaseWidget {

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_payStatusText)
	public TextView statusText;

	/**
	 * Set only by the setText overloads and never cleared, so hasData stays true once any text has
	 * been shown.
	 */
	public boolean textSet = false;

	public PayStatusWidget(Context context) {
		super(context);
		if (isInEditMode()) {
			return;
		}

		init(null);
	}

	public PayStatusWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (isInEditMode()) {
			return;
		}

		init(null);
	}

	public PayStatusWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode()) {
			setStatus(IbPayHistoryBaseFieldsDoc.DOC_STATUS.NONE);
		}

		init(attrs);
	}

	@Override
	public void postInit(AttributeSet attrs) {

	}

	@Override
	public void fillValues() {

	}

	@Override
	public void readValues() {

	}

	@Override
	public boolean hasData() {
		return textSet;
	}

	public void setStatus(IbPayHistoryBaseFieldsDoc.DOC_STATUS status) {
		Integer bgDrawableId = null, textColorId = R.color.gray_100;
		// COMPLETED and CHARGED_OFF turn green, the five in-progress statuses orange, and
		// REJECTED_IN_BANK red; any other value keeps gray text and a null drawable. A null status
		// throws NullPointerException at this switch.
		switch (status) {
			case COMPLETED:
			case CHARGED_OFF:
				bgDrawableId = R.drawable.bg_btn_status_completed;
				textColorId = R.color.green;
				break;
			case ACCEPTED:
			case PROCESSED_IN_BANK:
			case EXECUTE_AUTHORIZATION:
			case PART_COMPLETED:
			case ACCEPTED_IN_BANK:
				bgDrawableId = R.drawable.bg_btn_status_processed;
				textColorId = R.color.orange_light;
				break;
			case REJECTED_IN_BANK:
				bgDrawableId = R.drawable.bg_btn_status_rejected;
				textColorId = R.color.red;
				break;
		}
		// A null drawable id becomes 0, which removes the background rather than keeping the
		// previous one, so going from COMPLETED to NONE clears the completed background.
		statusText.setBackgroundResource(bgDrawableId != null ? bgDrawableId : 0);
		statusText.setTextColor(getResources().getColor(textColorId));
	}

	public void setText(String text) {
		statusText.setText(text);
		textSet = true;
	}

	public void setText(int resId) {
		statusText.setText(resId);
		textSet = true;
	}

}
