/*
 * Shows an error message in a popup anchored under a given view. The resource-id overload resolves
 * the text and delegates to the String overload. That overload inflates the error layout, sets the
 * text, and opens a wrap-content PopupWindow below parentView. The popup closes on an outside
 * touch or a tap on its content.
 */
package ru.raltenor.maps.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.raltenor.maps.R;

public class ErrorUtils {

    public static void showError(Context context, int errorTextResId, View parentView) {
        showError(context, context.getString(errorTextResId), parentView);
    }

    public static void showError(Context context, String errorText, View parentView) {
        // A null context, empty text or missing anchor makes the call return without showing
        // anything.
        if (context == null || TextUtils.isEmpty(errorText)) return;
        if (parentView == null) return;

        final View error = View.inflate(context, R.layout.raltenor_maps_popup_error, null);
        ImageView errorIcon = (ImageView) error.findViewById(R.id.iv_icon);
        TextView errorTextView = (TextView) error.findViewById(R.id.tv_text);
        errorTextView.setText(errorText);

        final PopupWindow popupWindow = new PopupWindow(error, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.maps_bg_error_popupmenu));
        // Outside-touchable plus focusable lets the window receive ACTION_OUTSIDE events, which
        // the interceptor below uses to dismiss.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // this code needs to make popupWindow close on outside touch
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    // Returning true consumes the outside touch; other events return false and
                    // reach the popup normally.
                    return true;
                }
                return false;
            }
        });
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow == null) return;
                popupWindow.dismiss();
            }
        });
        // showAsDropDown places the popup just below the anchor view.
        popupWindow.showAsDropDown(parentView);
    }
}
