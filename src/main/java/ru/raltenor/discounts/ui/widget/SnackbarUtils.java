/*
 * Builds Material snackbars and restyles them, setting the action text to orange and the message
 * text to white from the app's color resources.
 */
package ru.raltenor.discounts.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import ru.raltenor.discounts.R;

public class SnackbarUtils {

	/**
	 * Styles the given snackbar in place and returns the same instance, so calls can be chained.
	 * If the layout has no snackbar_text view, only the action color is changed.
	 */
	public static Snackbar applyStyle(Context context, Snackbar snackbar) {
		snackbar.setActionTextColor(context.getResources().getColor(R.color.orange));
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		if (textView != null) {
			textView.setTextColor(context.getResources().getColor(R.color.white));
		}
		return snackbar;
	}

	/**
	 * Each make overload builds the snackbar with the library factory and passes it through
	 * applyStyle, using the anchor view's context to resolve the colors.
	 */
	public static Snackbar make(View view, CharSequence text, int duration) {
		return applyStyle(view.getContext(), Snackbar.make(view, text, duration));
	}

	public static Snackbar make(View view, int resId, int duration) {
		return applyStyle(view.getContext(), Snackbar.make(view, resId, duration));
	}

}
