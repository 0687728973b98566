/*
 * A clickable view that shows a payer's name, inn and account and opens an editor for them. On a
 * handset, a click starts EditPlatelshikWidgetActivity. On a tablet, it shows
 * EditPlatelshikWidgetDialogFragment with a ResultReceiver; on submit, that receiver dismisses the
 * dialog and calls readValues. readValues looks up the JSON stored in
 * RaltenorContract.AdditionData under this view's id, removes it, parses it into values and
 * refreshes the text views. The view id therefore links the widget to the editor's saved result.
 * validateValues reports problems through setError or clearError, which post their work to the
 * view.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId=R.layout.widget_editplatelshik)
public class EditPlatelshikWidget extends BaseWidget{
	
	@ViewAnnotationsUtils.ViewMember(resourceId=R.id.textView_error_platelshik)
	public TextView errorView;
	@ViewAnnotationsUtils.ViewMember(resourceId=R.id.textView_naimenovanie)
	public TextView nameView;
	@ViewAnnotationsUtils.ViewMember(resourceId=R.id.textView_inn)
	public TextView innView;
	@ViewAnnotationsUtils.ViewMember(resourceId=R.id.textView_schet_spisaniniya)
	public TextView accountView;
	
	/**
	 * May be null until getEditPlatelshikValues creates it lazily, or after
	 * setEditPlatelshikValues receives null.
	 */
	@ViewAnnotationsUtils.Saved(fieldType=ViewAnnotationsUtils.SavedType.OBJECT)
	public EditPlatelshikValues values;
	/**
	 * Holds the tablet dialog currently shown, so the receiver can dismiss it on submit.
	 */
	public DialogFragment dialogFragment;
	
	public EditPlatelshikWidget(Context context) {
		super(context);
		init(null);
	}
	
	public EditPlatelshikWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	@SuppressLint("NewApi")
	public EditPlatelshikWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	@Override
	public boolean hasData() {
		// Null values count as no data.
		if (this.values!=null) {
			return this.values.hasData();
		}
		return false;
	}
	
	@Override
	public void postInit(AttributeSet attrs) {
		// In the layout editor preview no click listener is attached, because it would need a real
		// activity.
		if (isInEditMode()) {
			return;
		}
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//EDIT PLATELSHIK VALUES
				if (!isTablet()) {
					//HANDSET VERSION
					EditPlatelshikWidgetActivity.start(getContext(),getId(),getEditPlatelshikValues());
				}else {
					//TABLET VERSION
					ResultReceiver receiver=new ResultReceiver(new Handler()) {
						@Override
						public void onReceiveResult(int resultCode, Bundle resultData) {
							// Only the submit code is acted on; any other code goes straight to
							// the superclass.
							if (resultCode==EditPlatelshikWidgetFragment.RESULT_RECEIVER_SUBMIT) {
								//SUBMIT click
								if (getDialogFragment(EditPlatelshikWidget.this)!=null) {
									//DISMISS DIALOG
									onDialogDismiss(getDialogFragment(EditPlatelshikWidget.this));
									// onDialogDismiss is called on the dialog before dismiss
									// closes it.
									getDialogFragment(EditPlatelshikWidget.this).dismiss();
								}
								// Picks up the JSON that the edit fragment saved under this view's
								// id.
								readValues();
							}
							super.onReceiveResult(resultCode, resultData);
						}
					};
					// Assumes the context is a BaseFragmentActivity. The returned dialog is stored
					// so a later submit can dismiss it.
					setDialogFragment(EditPlatelshikWidget.this, EditPlatelshikWidgetDialogFragment.showDialog(((BaseFragmentActivity)getContext()), getId(),getEditPlatelshikValues(), receiver));
				}
			}
		});
	}
	
	@Override
	public void readValues() {
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... args) {
				Context context=(Context) args[0];
				// Must match the fragment's String.valueOf(widgetId). For example, view id 7 reads
				// key "7".
				String key=String.valueOf(getId());
				String valueJsonString=RaltenorContract.AdditionData.getString(context, key);
				// If nothing is stored, the current values and views stay as they are.
				if (TextUtils.isEmpty(valueJsonString)) {
					return;
				}
				// The entry is removed once read, so a later readValues does not apply the same
				// result again.
				RaltenorContract.AdditionData.remove(context, key);
				EditPlatelshikValues editCurrencyValues=ParserUtils.newGson().fromJson(valueJsonString, EditPlatelshikValues.class);
				setEditPlatelshikValues(editCurrencyValues);
				refreshValuesInUiThread(EditPlatelshikWidget.this);
			}
		}, getContext());
	}
	
	public static void refreshValuesInUiThread(EditPlatelshikWidget widget) {
		widget.fillValuesInUiThread();
	}
	
	@Override
	public Bundle saveDataState() {
		Bundle bundle=new Bundle();
		if (this.values!=null) {
			// Nested under "editPlatelshikValues"; when values is null the returned Bundle is
			// empty.
			bundle.putBundle("editPlatelshikValues",this.values.saveDataState());
		}
		return bundle;
	}
	
	@Override
	public void fillValues() {
		// Going through the getter replaces null values with an empty instance, so the views show
		// blank text instead of failing.
		nameView.setText(getEditPlatelshikValues().name);
		innView.setText(getEditPlatelshikValues().inn);
		accountView.setText(getEditPlatelshikValues().account);
	}
	
	public void setEditPlatelshikValues(EditPlatelshikValues values) {
		this.values=values;
		fillValuesInUiThread();
	}
	
	public EditPlatelshikValues getEditPlatelshikValues() {
		if (this.values==null) {
			this.values=new EditPlatelshikValues();
		}
		return this.values;
	}
	
	public boolean validateValues() {
		Integer messageId=getEditPlatelshikValues().validate();
		if (messageId==null) {
			clearError();
			return true;
		}
		// messageId is a string resource id returned by validate, resolved here into the message
		// text.
		setError(getContext().getString(messageId));
		return false;
	}
	
	public static DialogFragment getDialogFragment(EditPlatelshikWidget widget) {
		return widget.dialogFragment;
	}
	
	public static DialogFragment setDialogFragment(EditPlatelshikWidget widget,DialogFragment dialogFragment) {
		widget.dialogFragment=dialogFragment;
		return dialogFragment;
	}
	
	public void setError(final String error) {
		// Without an Activity context the error is not shown at all.
		if (!(getContext() instanceof Activity)) {
			return;
		}
		// Posting moves the view update onto the UI thread, so setError may be called from any
		// thread.
		post(new Runnable() {
			public void run() {
				getErrorView(EditPlatelshikWidget.this).setText(error);
				// An empty or null error hides the view, so setError("") behaves like clearError.
				if (TextUtils.isEmpty(error)) {
					getErrorView(EditPlatelshikWidget.this).setVisibility(GONE);
				} else {
					getErrorView(EditPlatelshikWidget.this).setVisibility(VISIBLE);
					BaseFragmentUtils.scrollAndAnimate(getErrorView(EditPlatelshikWidget.this));
				}
			}
		});
	}
	
	public void clearError() {
		if (!(getContext() instanceof Activity)) {
			return;
		}
		post(new Runnable() {
			public void run() {
				getErrorView(EditPlatelshikWidget.this).setVisibility(View.GONE);
			}
		});
	}
	
	public static TextView getErrorView(EditPlatelshikWidget widget) {
		return widget.errorView;
	}
}
