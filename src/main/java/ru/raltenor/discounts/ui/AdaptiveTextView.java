/*
 * Shrinks the text so that its longest space-separated word fits on one line inside the view.
 * After the normal measurement, onMeasure picks that word and the width left after compound
 * padding, and fitTextSize lowers the size one pixel at a time until the word fits; the result is
 * applied in pixel units.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AdaptiveTextView extends TextView{

	public AdaptiveTextView(Context context) {
		super(context);
	}
	
	public AdaptiveTextView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public AdaptiveTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 * Starts from the current size, so across measure passes the size can only shrink. Null or
	 * empty text returns it unchanged, and if nothing fits the loop stops once the size reaches
	 * zero or below.
	 */
	public final float fitTextSize(String str, int width){
		float textSize = getTextSize();
		if (str == null || TextUtils.isEmpty(str)){
			return textSize;
		}
		Paint paint = new Paint();
		paint.setTypeface(getTypeface());
		paint.setTextSize(textSize);
		do {
			if (!(paint.measureText(str) > width)){
				return textSize;
			}
			textSize -=1.0f;
			paint.setTextSize(textSize);
		} while (!(textSize <= 0));
		return textSize;
	}	
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		String text = getText().toString();
		if (!TextUtils.isEmpty(text)){
		    String text_part = null;
		    String[] parts = text.split(" ");
		    if (parts != null && parts.length > 0){
		        int max_length = 0;
		        for(String part : parts){
		            if (part.length() > max_length){
		                max_length = part.length();
		                text_part = part;
		            }
		        }
		        int w = getMeasuredWidth();
		        // A zero or negative measured width falls back to the current laid-out width.
		        if (w <= 0){
		            w = getWidth();
		        }
		        setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize(text_part, w - getCompoundPaddingLeft() - getCompoundPaddingRight()));
		    }
		}
	}
}
