/*
 * Text field that shows a clear icon at its right edge while it holds text and empties itself when
 * that area is touched. A TextWatcher, attached only while the view is in a window, sets showClear
 * from the text length. onDraw then adds or removes the icon as the right compound drawable.
 * onTouchEvent tests touches against a square at the right edge whose side equals the view's
 * height. The icon comes from the icClearButton attribute; without it showClear never turns on.
 */
package ru.raltenor.discounts.ui.edittext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

/**
 * Поле ввода c возможностью отчистки введенного текста кликом по крестику.
 */
public class ClearableEditText extends EditText {
    public Boolean lastShowClear; // используем Boolean чтобы хранить
    // неизвестное значение (при первом
    // вызове onDraw)
    public TextWatcher textWatcher;
    /**
     * Set only by the text watcher; read by onDraw and isClearTouch.
     */
    public boolean showClear = false;
    /**
     * Icon wrapped for use as a compound drawable; null when no icon attribute was found.
     */
    public BitmapDrawable clearDrawable;
    public Bitmap clearIcon;
    /**
     * Reused rectangle that each bounds computation overwrites, so callers must not hold on to it.
     */
    public Rect clearBounds = new Rect();

    public ClearableEditText(final Context context) {
        super(context);
        readStyledAttributes(null, 0, 0);
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(attrs, 0, 0);
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyledAttributes(attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readStyledAttributes(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A second call while a watcher exists does nothing, so the listener is never added twice.
     */
    public final void attachTextWatcher() {
        if (textWatcher != null) {
            return;
        }
        textWatcher = createTextWatcher();
        addTextChangedListener(textWatcher);
    }

    public final void clearText() {
        setText("");
    }

    /**
     * Область иконки очистки у правого края.
     */
    public final Rect computeClearBounds(final Canvas canvas) {
        if (clearBounds == null) {
            clearBounds = new Rect();
        }
        if (canvas != null) {
            // Square at the right edge with side equal to the height; for example, a 400 by 60
            // area gives left 340, top 0, right 400, bottom 60.
            clearBounds.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        } else {
            // Without a canvas the view's own size is used, which is the path touch handling
            // takes.
            clearBounds.set(getWidth() - getHeight(), 0, getWidth(), getHeight());
        }
        return clearBounds;
    }

    public final TextWatcher createTextWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                // With no icon, showClear stays false, so the clear area never reacts.
                if (clearIcon == null) {
                    return;
                }
                if (s.length() > 0) {
                    showClear = true;
                } else {
                    showClear = false;
                }
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        };
    }

    /**
     * Same square as computeClearBounds, but always taken from the canvas, which must not be null.
     */
    public final Rect getClearBounds(final Canvas canvas) {
        if (clearBounds == null) {
            clearBounds = new Rect();
        }
        clearBounds.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        return clearBounds;
    }

    public final void detachTextWatcher() {
        if (textWatcher == null) {
            return;
        }
        removeTextChangedListener(textWatcher);
        // Clearing the field lets attachTextWatcher install a new watcher on the next attach.
        textWatcher = null;
    }

	public final void readStyledAttributes(final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        TypedArray a = null;
        try {
            // The theme and default style are consulted too, so the icon can come from a style as
            // well as from XML attributes.
            a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, defStyle, defStyleRes);

            int imageResId = a.getResourceId(R.styleable.ClearableEditText_icClearButton, 0);
            if (imageResId != 0) {
                clearIcon = BitmapFactory.decodeResource(getContext().getResources(), imageResId);
                clearDrawable = new BitmapDrawable(getResources(), clearIcon);
            }
        } catch (Exception e) {
            // On failure the error goes to Logger.e and the field works as a plain EditText with
            // no icon; the finally block recycles the array on both paths.
            Logger.e(e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public final boolean isClearTouch(final MotionEvent event) {
        // Only a down event counts, and only while the icon is shown and the field is enabled.
        if (showClear && isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Event coordinates are relative to this view, matching the view-sized bounds.
            return computeClearBounds(null).contains((int) event.getX(), (int) event.getY());
        } else {
            return false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The watcher exists only while the view is attached; it is removed again in
        // onDetachedFromWindow.
        attachTextWatcher();
    }

    @Override
    public void onDetachedFromWindow() {
        detachTextWatcher();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Drawables are replaced only when showClear changed since the last draw; lastShowClear is
        // null on the first draw, so that draw always applies a state.
        if (lastShowClear != null && lastShowClear.booleanValue() == showClear) {
            return;
        }
        lastShowClear = showClear;
        if (showClear) {
            // The bounds follow the canvas, so the icon fills the square at the right edge.
            clearDrawable.setBounds(getClearBounds(canvas));
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

	@Override
    public boolean onTouchEvent(final MotionEvent aEvent) {
        // Clearing on the down event and returning false means the view does not receive the rest
        // of that gesture.
        if (isClearTouch(aEvent)) {
            clearText();
            return false;
        } else {
            return super.onTouchEvent(aEvent);
        }

    }
}
