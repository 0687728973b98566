/*
 * A SelectSourceWidget variant that differs only in its layout: getLayout inflates
 * widget_selectsourcetoconfirm instead, and the constructors just pass through to the parent.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import ru.raltenor.R;

public class SelectSourceToConfirmWidget extends SelectSourceWidget {
    // Static ---------------------------------------------------------------------
    public static final String TAG = SelectSourceToConfirmWidget.class.getSimpleName();

    // Constructors ---------------------------------------------------------------
    public SelectSourceToConfirmWidget(Context context) {
        super(context);
    }

    public SelectSourceToConfirmWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectSourceToConfirmWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Inner Behavior -------------------------------------------------------------

    @Override
    public View getLayout() {
        // With this as root and attachToRoot true, the inflated views become children of this
        // widget, and inflate returns this widget itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.widget_selectsourcetoconfirm, this);
    }
}
