/*
 * Compound form view for reporting unauthorized card operations. It has a checkbox confirming that
 * all transactions are the user's, plus date and sum fields that only matter while the box is
 * unchecked. The annotations tie each view field to a layout id and mark values to be saved as an
 * object. values is the model: setUnauthorizedValues pushes it into the views through fillValues,
 * and updateValues copies the views back into it. getUnauthorizedValues and onSaveInstanceState
 * both run updateValues first. postInit links the checkbox to the last-transactions block and
 * reads a styleable flag that can hide the Next row.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import ru.raltenor.R;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_unauthorized_inline)
public class UnauthorizedTransactionsWidgetInline extends BaseWidget {
	
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public UnauthorizedValues values;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.cb_confirmAllTransactionsIsMine)
	public CheckBox confirmAllCheckBox;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.let_dateTime)
	public LabeledEditText dateField;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_lastTransactions)
	public LinearLayout lastTransactionsLayout;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.bt_next_WUI)
	public Button nextButton;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_next_WUI)
	public LinearLayout nextLayout;
	
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.let_sum)
	public LabeledEditText sumField;
	
	public boolean nextVisible;
	
	
	@Override
	public void fillValues() {
		if (null != values) {
			// A null lastOperIsAuth leaves the box unchecked, because only Boolean.TRUE matches.
			confirmAllCheckBox.setChecked(Boolean.TRUE.equals(values.lastOperIsAuth));
			
			String date = values.dateUnauthorized;
			// A null date or sum leaves the field's current text in place instead of clearing it.
			if (null != date) {
				dateField.setText(date);
			}
			
			String sum = values.amountUnauthorized;
			if (null != sum) {
				sumField.setText(sum);
			}

			// Visibility is set here directly because setChecked only fires the listener when the
			// checked state actually changes.
			updateLastTransactionsVisibility(Boolean.TRUE.equals(values.lastOperIsAuth));
		}
	}
	
	public final String getDate() {
		return dateField.getText();
	}

	public UnauthorizedValues getUnauthorizedValues() {
		updateValues();
		return values;
	}

	@Override
	public boolean hasData() {
		// An unchecked box counts as data by itself. When the box is checked, this reports data
		// only if values exists and has a non-null lastOperIsAuth.
		if (!confirmAllCheckBox.isChecked()) {
			return true;
		}
		
		if (null != values) {
			return !values.isEmpty();
		}
		
		return false;
	}

	public final String getSum() {
		return sumField.getText();
	}

	public UnauthorizedTransactionsWidgetInline(Context context) {
		super(context);
		init(null);
	}

	public UnauthorizedTransactionsWidgetInline(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public UnauthorizedTransactionsWidgetInline(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public static void onAllTransactionsCheckChanged(UnauthorizedTransactionsWidgetInline inline, boolean checked) {
		inline.updateLastTransactionsVisibility(checked);
	}
	
	@Override
	public void readValues() {

	}
	
	public final void updateLastTransactionsVisibility(boolean allTransactionsUnauthorized) {
		// Checked (true) hides the last-transactions block and unchecked shows it, so the date and
		// sum fields are only visible when they are required.
		if (!allTransactionsUnauthorized) {
			lastTransactionsLayout.setVisibility(View.VISIBLE);
		} else {
			lastTransactionsLayout.setVisibility(View.GONE);
		}
	}
	
	public final void updateValues() {
		if (null == values) {
			// Creating the object here means getUnauthorizedValues never returns null, even if
			// setUnauthorizedValues was never called.
			values = new UnauthorizedValues();
		}
		
		// After this assignment lastOperIsAuth is never null, so values.isEmpty() is false from
		// then on.
		values.lastOperIsAuth		= confirmAllCheckBox.isChecked();
		values.dateUnauthorized 	= dateField.getText();
		values.amountUnauthorized 	= sumField.getText();
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		// Copies the fields into values before the base class writes the instance state, so the
		// saved state matches what is on screen.
		updateValues();
		return super.onSaveInstanceState();
	}
	
	@Override
	public void postInit(AttributeSet attrs) {
		confirmAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onAllTransactionsCheckChanged(UnauthorizedTransactionsWidgetInline.this, isChecked);
			}
		});
		
		if (null != attrs) {
			TypedArray formatterStyle = null;
			try {
				formatterStyle 	= getContext().obtainStyledAttributes(attrs, R.styleable.UnauthorizedTransactionsWidgetInline);
				// Index 0 is the first attribute of the UnauthorizedTransactionsWidgetInline
				// styleable. If the attribute is absent, it defaults to true and the Next row
				// stays visible.
				nextVisible = formatterStyle.getBoolean(0, true);
				
				if (!nextVisible) {
					nextLayout.setVisibility(GONE);
				}
			} finally {
				if (null != formatterStyle) {
					// Recycling happens in finally so the TypedArray is released even if reading
					// the attribute throws.
					formatterStyle.recycle();
				}
			}
		}
		
		// Sets the starting visibility, because the listener only reacts to changes made after
		// this point.
		updateLastTransactionsVisibility(confirmAllCheckBox.isChecked());
	}
	
	public void scrollAndAnimate(View view) {
    	BaseFragmentUtils.scrollAndAnimate(view);
    }

	public void setOnButtonNextListener(OnClickListener listener) {
		nextButton.setOnClickListener(listener);
	}
	
	public void setUnauthorizedValues(UnauthorizedValues values) {
		this.values = values;
		fillValues();
	}
	
	public boolean validate() {
		boolean valid = true;
		
		// Fields are only required when the box is unchecked. For example, with the box unchecked,
		// an empty sum and a filled date give a sum error, clear the date error and return false.
		// With the box checked, this returns true without checking either field.
		if (!confirmAllCheckBox.isChecked()) {
			if (TextUtils.isEmpty(getSum())) {
				valid = false;
				sumField.setError(R.string.vvedite_summu_operacii);
			} else {
				sumField.setError(null);
			}
			
			if (TextUtils.isEmpty(getDate())) {
				valid = false;
				dateField.setError(R.string.vvedite_daty_operacii);
			} else {
				dateField.setError(null);
			}
		}
		
		return valid;
	}
}
