// Stand-in for ViewPagerIndicator (com.viewpagerindicator), which no Maven registry serves: only
// the members this app calls (through PageIndicator). Draws one circle per page of the bound
// ViewPager, centred; the filled circle of the current page slides with the pager's scrolling.
// Reads no XML attributes of its own.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CirclePageIndicator extends PagerIndicatorView {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = dp(3);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(dp(1));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = pageCount();
        final float contentWidth = count == 0 ? 0 : (count * 2 * radius) + (count - 1) * radius * 2 + strokePaint.getStrokeWidth();
        measureContent(widthMeasureSpec, heightMeasureSpec, contentWidth, 2 * radius + strokePaint.getStrokeWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = pageCount();
        if (count == 0) {
            return;
        }
        final float step = 4 * radius;
        final float contentWidth = count * 2 * radius + (count - 1) * 2 * radius;
        final float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final float firstX = getPaddingLeft() + (innerWidth - contentWidth) / 2f + radius;
        final float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float y = getPaddingTop() + innerHeight / 2f;
        final float outline = radius - strokePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            final float x = firstX + i * step;
            canvas.drawCircle(x, y, outline, strokePaint);
        }
        final float position = Math.min(count - 1, currentPage + pageOffset);
        canvas.drawCircle(firstX + position * step, y, radius, fillPaint);
    }
}
