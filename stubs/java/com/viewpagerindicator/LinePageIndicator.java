// Stand-in for ViewPagerIndicator (com.viewpagerindicator), which no Maven registry serves: only
// the members this app calls (through PageIndicator). Draws one short line per page of the bound
// ViewPager, centred, the current page's line in the theme's accent colour. Reads no XML
// attributes of its own.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class LinePageIndicator extends PagerIndicatorView {

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float gapWidth;
    private final float strokeWidth;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lineWidth = dp(12);
        gapWidth = dp(4);
        strokeWidth = dp(3);
        unselectedPaint.setColor(0xFFBBBBBB);
        unselectedPaint.setStrokeWidth(strokeWidth);
        selectedPaint.setColor(accentColor(context));
        selectedPaint.setStrokeWidth(strokeWidth);
    }

    static int accentColor(Context context) {
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF33B5E5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = pageCount();
        final float contentWidth = count == 0 ? 0 : count * lineWidth + (count - 1) * gapWidth;
        measureContent(widthMeasureSpec, heightMeasureSpec, contentWidth, strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = pageCount();
        if (count == 0) {
            return;
        }
        final float step = lineWidth + gapWidth;
        final float contentWidth = count * lineWidth + (count - 1) * gapWidth;
        final float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final float left = getPaddingLeft() + (innerWidth - contentWidth) / 2f;
        final float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float y = getPaddingTop() + innerHeight / 2f;
        // The page that is more than half in view is the one shown as current.
        final int current = Math.min(count - 1, pageOffset > 0.5f ? currentPage + 1 : currentPage);
        for (int i = 0; i < count; i++) {
            final float x = left + i * step;
            canvas.drawLine(x, y, x + lineWidth, y, i == current ? selectedPaint : unselectedPaint);
        }
    }
}
