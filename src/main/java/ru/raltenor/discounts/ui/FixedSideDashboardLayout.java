/*
 * Measures a dashboard in which every visible child gets the same square cell, sized from the
 * child count and the available width and height. The cell size is stored in the inherited
 * mMaxChildWidth and mMaxChildHeight fields. The grid's width and row count come from the
 * inherited column count.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.ui.DashboardLayout;

/**
 * Класс для отображения дочерних разметок с указанием максимальной высоты и ширины.
 *
 */
public class FixedSideDashboardLayout extends DashboardLayout {

	public FixedSideDashboardLayout(Context context) {
		super(context, null);
		init(null);
	}

	public FixedSideDashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(attrs);
	}

	public FixedSideDashboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMaxChildWidth = 0;
		mMaxChildHeight = 0;

		View child;
		int childIndex = 0;
		final int N = getChildCount();
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		// heightSize divided by the square root of N is the side of N squares stacked into the
		// height; scaling it by width over height gives a second side, and the smaller one wins.
		// With 600 by 800 and 4 children, 800/2 = 400 and 600*400/800 = 300, so each cell is 300
		// by 300.
		int maxSideValue = (int) ((float) heightSize / Math.sqrt(N));
		int maxSideValue2 = (int) ((float) widthSize * (float) maxSideValue / (float) heightSize);
		if (maxSideValue > maxSideValue2) {
			mMaxChildWidth = maxSideValue2;
			mMaxChildHeight = maxSideValue2;
		}
		else {
			mMaxChildWidth = maxSideValue;
			mMaxChildHeight = maxSideValue;
		}

		final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(mMaxChildWidth, View.MeasureSpec.AT_MOST);
		final int childHeightSpec = View.MeasureSpec.makeMeasureSpec(mMaxChildHeight, View.MeasureSpec.AT_MOST);

		while (childIndex < N) {
			child = getChildAt(childIndex);
			if (child.getVisibility() != View.GONE)
				child.measure(childWidthSpec - padding, childHeightSpec - padding);
			childIndex++;
		}

		int childTotalWidth = mMaxChildWidth * (countColumns > 0 ? countColumns : 1);
		final int columnCount = countColumns > 0 ? countColumns : 1;
		// Rows are rounded up: 5 children in 2 columns give 3.
		final int rowCount = Math.max(1, (N + columnCount - 1) / columnCount);

        // Use the size our parent gave us
        int resWidth = ViewGroup.resolveSize(childTotalWidth, widthMeasureSpec);
        int resHeight = ViewGroup.resolveSize(mMaxChildHeight * rowCount, heightMeasureSpec);

        if ( resWidth < childTotalWidth ) {
            // Only the stored cell width shrinks; the children keep the sizes they were measured
            // at above.
            mMaxChildWidth = resWidth / (countColumns > 0 ? countColumns : 1);
        }

        setMeasuredDimension(resWidth, resHeight);
	}

}
