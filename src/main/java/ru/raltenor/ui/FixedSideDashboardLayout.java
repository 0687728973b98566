/*
 * Measures the children as equal square cells sized from the available height and width, then
 * reports the grid's size to the parent. The cell side and the column count live in fields
 * inherited from DashboardLayout, and this method sets the cell side during measurement.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Класс для работы с элементами в layout которые фиксированны по своим сторонам (квадрат и т.д.)
 * 
 */
public class FixedSideDashboardLayout extends DashboardLayout {

	public FixedSideDashboardLayout(Context context, AttributeSet attrs, int styleId) {
		super(context, attrs, styleId);
		init(attrs);
	}

	public FixedSideDashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(attrs);
	}

	public FixedSideDashboardLayout(Context context) {
		super(context, null);
		init(null);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMaxChildWidth = 0;
		mMaxChildHeight = 0;

		final int childCount = getChildCount();
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The side starts as the height divided by the square root of the child count (GONE
		// children included), then is capped by the same share of the width: height 800, width 600
		// and 4 children give 400, then 600 * 400 / 800 = 300.
		int childSize = (int) (heightSize / Math.sqrt(childCount));
		int newCellHeight = (int) ((float) widthSize * childSize / heightSize);
		// Если результирующая высота больше ширины - поджимаем высоту под ширину
		if (childSize > newCellHeight) {
			childSize = newCellHeight;
		}
		mMaxChildHeight = childSize; // берем размер по высоте
		mMaxChildWidth = childSize;

		// Measure once to find the maximum child size.
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				mMaxChildWidth, MeasureSpec.AT_MOST);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				mMaxChildHeight, MeasureSpec.AT_MOST);

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Each visible child is bounded by the cell side, reduced by padding, in both
				// directions.
				child.measure(childWidthMeasureSpec - padding, childHeightMeasureSpec - padding);
			}
		}

		final int columnCount = countColumns > 0 ? countColumns : 1;
		int width = ViewGroup.resolveSize(mMaxChildWidth * columnCount, widthMeasureSpec);
		// Rows round up, so 5 children in 2 columns make 3 rows, and there is never less than 1
		// row.
		final int rowCount = Math.max(1, (childCount + columnCount - 1) / columnCount);
		int height = ViewGroup.resolveSize(mMaxChildHeight * rowCount, heightMeasureSpec);

		// If the parent allows less width than the columns need, the cell width shrinks to fit;
		// the cell height is not adjusted.
		if (width < mMaxChildWidth * columnCount) {
			mMaxChildWidth = width / columnCount;
		}

		setMeasuredDimension(width, height);
	}

}
