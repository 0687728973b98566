/*
 * EditText that shows a clear icon at its right edge while it holds text and empties itself when
 * that icon is tapped. The icon comes from a styled attribute at construction; a text watcher,
 * added on window attach and removed on detach, sets showClear from the text length; onDraw then
 * swaps the right compound drawable only when that flag changes; and onTouchEvent tests a down
 * event against the square at the view's right end. Without an icon resource the watcher leaves
 * showClear false, so no icon is drawn and touches pass through.
 */
package ru.raltenor.ui.edittext;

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

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;

public class ClearableEditText extends EditText {
    public static Bitmap getClearBitmap(ClearableEditText instance) {
        return instance.clearBitmap;
    }

    /**
     * Returns the assigned value; the anonymous watcher goes through these static helpers to read
     * clearBitmap and write showClear.
     */
    public static boolean setShowClear(ClearableEditText instance, boolean value) {
        return instance.showClear = value;
    }

    public boolean showClear = false;

    public Bitmap clearBitmap;
    public BitmapDrawable clearDrawable;

    public Rect touchBounds = new Rect();

    public TextWatcher textWatcher;

    /**
     * Null until the first draw, so the first onDraw always applies the current state.
     */
    public Boolean lastDrawnVisible;

    public OnClearTextListener clearListener;

    public ClearableEditText(Context context) {
        super(context);
        loadStyledAttributes(null, 0, 0);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadStyledAttributes(attrs, 0, 0);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadStyledAttributes(attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadStyledAttributes(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Guarded so repeated attaches add only one watcher.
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
     * Square of the canvas height at its right edge; for example a 300x48 canvas gives (252, 0,
     * 300, 48). Shares the touchBounds Rect with getTouchBounds.
     */
    public final Rect getClearBounds(Canvas canvas) {
        if (touchBounds == null) {
            touchBounds = new Rect();
        }

        touchBounds.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        return touchBounds;
    }

    public final TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // With no icon loaded the flag is left untouched.
                if (getClearBitmap(ClearableEditText.this) != null) {
                    if (s.length() > 0) {
                        setShowClear(ClearableEditText.this, true);
                    } else {
                        setShowClear(ClearableEditText.this, false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    public final Rect getTouchBounds(Canvas canvas) {
        if (touchBounds == null) {
            touchBounds = new Rect();
        }

        // With no canvas it uses the view's own size, which is what isClearTouch passes.
        if (canvas != null) {
            touchBounds.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        } else {
            touchBounds.set(getWidth() - getHeight(), 0, getWidth(), getHeight());
        }
        return touchBounds;
    }

    public final void loadStyledAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray styledAttrs = null;
        try {
            styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, defStyle, defStyleRes);

            // Reads the first attribute of the styleable as a resource id; 0 means none was given,
            // leaving clearBitmap and clearDrawable null.
            int resId = styledAttrs.getResourceId(0, 0);
            if (resId != 0) {
                clearBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
                clearDrawable = new BitmapDrawable(getResources(), clearBitmap);
            }
        } catch (Exception ex) {
            // Failures are logged and swallowed so construction still finishes, without an icon.
            Logger.e(ex);
        } finally {
            if (styledAttrs != null)
                styledAttrs.recycle();
        }
    }

    public final boolean isClearTouch(MotionEvent event) {
        if (!showClear || !isEnabled() ||
            event.getAction() != MotionEvent.ACTION_DOWN)
        {
            return false;
        }

        // For a 300x48 view, a down event at x 260, y 20 lies in (252, 0, 300, 48) and counts,
        // while x 100 does not; Rect.contains excludes the right and bottom edges.
        return getTouchBounds(null).contains((int) event.getX(), (int) event.getY());
    }

    public final void detachTextWatcher() {
        if (textWatcher == null) {
            return;
        }
        removeTextChangedListener(textWatcher);
        textWatcher = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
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

        // Compound drawables are set only when visibility changes, because setting them requests a
        // new layout and draw. The watcher sets the flag true only when the bitmap loaded, which
        // is also when clearDrawable was created.
        if (lastDrawnVisible != null && lastDrawnVisible == showClear) {
            return;
        }
        lastDrawnVisible = showClear;

        if (showClear) {
            clearDrawable.setBounds(getClearBounds(canvas));
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearTouch(event)) {
            clearText();
            if(clearListener != null){
                clearListener.onClear();
            }
            // Returning false for the down event means the rest of that gesture is not delivered
            // to this view, so the tap does not reach EditText's own touch handling.
            return false;
        }

        return super.onTouchEvent(event);
    }

    public void setOnClearListener(OnClearTextListener clearListener) {
        this.clearListener = clearListener;
    }
}
