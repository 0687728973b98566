/*
 * Lays out added views in centred horizontal rows inside a vertical LinearLayout, starting a new
 * row when the next view would not fit in the given width. addView only queues a view in childs.
 * The queue is drained by addRows, which onSizeChanged calls with the new width, so views appear
 * in rows only after the layout has a positive width. Until then onMeasure reserves extra height
 * for the queued views. currentRow stays open between addRows calls, so later views keep filling
 * the last row.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RibbonLayout extends LinearLayout {

    /**
     * Views waiting for placement, in the order addView received them; addRows takes them from the
     * front.
     */
    public volatile List<View> childs = new ArrayList<View>();
    /**
     * Last row created. It is null before the first row and right after a row is closed because
     * the next view overflowed.
     */
    public LinearLayout currentRow = null;
    /**
     * Layout resource inflated between two rows; null means rows get no delimiter.
     */
    public Integer rowDelimiterResourceId;

    public RibbonLayout(final Context context, Integer rowDelimiterResourceId) {
        super(context);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        this.rowDelimiterResourceId = rowDelimiterResourceId;
    }

    public RibbonLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Returns the height of the rows closed in this call plus the open row, but never less than
     * the current height; it returns zero and places nothing when maxWidth is not positive.
     * Example: with maxWidth 300 and queued widths 120, 120, 120, the first two share a row (240),
     * and the third opens a second row because 240 + 120 exceeds 300.
     */
    public int addRows(final int maxWidth) {
        int result = 0;
        if (maxWidth > 0) {
            int usedWidth = 0;
            if (currentRow != null) {
                // Measuring with spec 0 (unspecified) gives the natural width, so filling resumes
                // after what the open row already holds.
                currentRow.measure(0, 0);
                usedWidth = currentRow.getMeasuredWidth();
            }
            while (!childs.isEmpty()) {
                View view = childs.remove(0);
                view.measure(0, 0);
                // A view wider than maxWidth is still placed, alone on a fresh row, because this
                // check only closes a row that already exists.
                if (view.getMeasuredWidth() + usedWidth > maxWidth) {
                    if (currentRow != null) {
                        currentRow.measure(0, 0);
                        result += currentRow.getMeasuredHeight();
                        currentRow = null;
                        // No delimiter is added when the view that opens the new row is not
                        // visible.
                        if (rowDelimiterResourceId != null && view.getVisibility() == View.VISIBLE) {
                            View delimiter = inflate(getContext(), rowDelimiterResourceId, null);
                            addViewToBaseLayout(delimiter);
                        }
                    }
                }
                if (currentRow == null) {
                    currentRow = new LinearLayout(getContext());
                    LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    currentRow.setLayoutParams(lp);
                    currentRow.setOrientation(HORIZONTAL);
                    currentRow.setGravity(Gravity.CENTER);
                    addViewToBaseLayout(currentRow);
                    // The new row starts empty, so its width count restarts.
                    usedWidth = 0;
                }
                currentRow.addView(view);
                usedWidth += view.getMeasuredWidth();
            }
            if (currentRow != null) {
                currentRow.measure(0, 0);
                result += currentRow.getMeasuredHeight();
            }
            // A shrinking result is clamped to the current height, so the reported height never
            // drops below what is on screen.
            if (result < getHeight()) {
                result = getHeight();
            }
            // Every ancestor that is a View is asked to lay out and redraw, because the new rows
            // change this view's height.
            if (getParent() instanceof View) {
                View elementForLayoutRequest = this;
                do {
                    elementForLayoutRequest = (View) elementForLayoutRequest.getParent();
                    elementForLayoutRequest.requestLayout();
                    elementForLayoutRequest.postInvalidate();
                } while (elementForLayoutRequest.getParent() instanceof View);
            }
        }
        return result;
    }

    @Override
    public void addView(final View view) {
        // The view is queued rather than added, so placement waits for the next addRows;
        // requestLayout lets onMeasure count its height in the meantime.
        childs.add(view);
        requestLayout();
        postInvalidate();
    }

    /**
     * Bypasses the queuing override so rows and delimiters are attached directly as vertical
     * children.
     */
    public void addViewToBaseLayout(final View view) {
        super.addView(view);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        View child;
        // While views are still queued, height is the placed rows' height plus the sum of the queued
        // views' natural heights, as if stacked one per row.
        if (!childs.isEmpty()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = getMeasuredHeight();
            for (int i = 0; i < childs.size(); i++) {
                child = childs.get(i);
                child.measure(0, 0);
                height += child.getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only a positive width drains the queue; at zero width the views stay queued.
        if (w > 0) {
            addRows(w);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
