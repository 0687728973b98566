/*
 * An edit text that shows a clear button at its right edge while it holds text, and empties itself
 * when that button is tapped. The button image comes from an optional styled attribute; without it
 * the bitmap stays null and the button never appears. A text listener added at construction sets
 * drawCross from the text length. onDraw swaps the right compound drawable only when that flag has
 * changed since the last draw. onTouchEvent tests each down touch against a square at the view's
 * right end whose side is the view height.
 */
package ru.raltenor.maps.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import ru.raltenor.maps.R;
import ru.raltenor.utils.Logger;

public class ClearableEditText extends AppCompatEditText {

    public Bitmap bitmap;
    public BitmapDrawable bitmapDrawable;
    /**
     * Flag value applied by the last onDraw; it is null until the first draw, so the first draw
     * applies the drawable state whatever drawCross is.
     */
    public Boolean lastDrawCross;

    public boolean drawCross = false;

    public Rect buttonRect = new Rect();

    public Paint paint = new Paint(){{
        setAntiAlias(false);
    }};

    public ClearableEditText(Context context) {
        super(context);
        initAttributes(null);
    }

    public ClearableEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ClearableEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public final void clearText() {
        setText("");
    }

    /**
     * Square whose side is the canvas height, flush with the canvas's right edge; e.g. a 400x60
     * canvas gives (340, 0, 400, 60). The same Rect is reused on each call instead of allocating
     * one per draw.
     */
    public final Rect computeButtonRect(Canvas canvas) {
        if (buttonRect == null){
            buttonRect = new Rect();
        }

        buttonRect.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        return buttonRect;
    }

    /**
     * Reads the clear-button drawable id from the ClearableEditText styleable; a missing attribute
     * gives id 0 and leaves bitmap and bitmapDrawable null. Errors are logged, not thrown, and the
     * TypedArray is recycled either way.
     */
    public final void initAttributes(AttributeSet attrs) {
        TypedArray a = null;

        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, 0, 0);
            int cleanBtnResId = a.getResourceId(R.styleable.ClearableEditText_icClearButton, 0);

            if(cleanBtnResId != 0) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), cleanBtnResId);
                bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            }
        } catch (Exception e){
            Logger.e(e);
        } finally {
            if(a != null){
                a.recycle();
            }
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Without a bitmap the flag stays false, so onDraw never reaches the null
                // bitmapDrawable.
                if(bitmap != null) {
                    if (s.length() > 0) {
                        drawCross = true;
                    } else {
                        drawCross = false;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Same square as computeButtonRect, but falls back to the view's own width and height when no
     * canvas is given, as onTouchEvent does.
     */
    public Rect getButtonRect(Canvas canvas){
        if (buttonRect == null){
            buttonRect = new Rect();
        }

        if (canvas != null) {
            buttonRect.set(canvas.getWidth() - canvas.getHeight(), 0, canvas.getWidth(), canvas.getHeight());
        } else {
            buttonRect.set(getWidth() - getHeight(), 0, getWidth(), getHeight());
        }

        return buttonRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The compound drawables are set only when the flag differs from the last draw, rather
        // than again on every frame.
        if (lastDrawCross == null || lastDrawCross != drawCross) {
            lastDrawCross = drawCross;

            if (drawCross) {

                bitmapDrawable.setBounds(computeButtonRect(canvas));

                setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);

            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawCross && isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (getButtonRect(null).contains((int)event.getX(), (int)event.getY())) {
                    clearText();
                    // Returning false skips the superclass handling; because the down event is not
                    // claimed, the rest of this gesture is not delivered to the view.
                    return false;
                }
            }
        }

        return super.onTouchEvent(event);
    }


}
