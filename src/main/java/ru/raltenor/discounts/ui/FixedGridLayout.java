/*
 * Lays children out in a grid with numColumns cells per row, optionally with a full-width
 * delimiter view inflated between rows. onSizeChanged rebuilds the delimiters as children tagged
 * "DELIMITER". onMeasure measures the other visible children and records each row's tallest height
 * in rowHeights. onLayout then walks all visible children using those heights, so onMeasure must
 * run first for the rows to line up.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

/**
 * Класс для отображения компонентов в табличном виде.
 *
 */
public class FixedGridLayout extends ViewGroup {

	public LinearLayout currentRow = null;
	public Integer rowDelimiterLayoutResourceId = null;

	public int padding = 0;
	public int numColumns = 2;
	public Integer innerGridDelimiterResourceId;
	public boolean lastRowHorizontalSpacing = false;

	/**
	 * Holds one entry per grid row; onMeasure fills it and onLayout reads it by index.
	 */
	public List<Integer> rowHeights = new ArrayList<Integer>();

	public FixedGridLayout(Context context) {
		super(context);
	}

	public FixedGridLayout(Context context, Integer rowDelimiterLayoutResourceId) {
		super(context);
		this.rowDelimiterLayoutResourceId = rowDelimiterLayoutResourceId;
	}

	public FixedGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	@Override
	public void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		if (xNew < 1)
			return;
		if (rowDelimiterLayoutResourceId != null) {
			View v;
			// Old delimiters are removed first so that repeated size changes don't accumulate
			// them.
			while ((v = findViewWithTag("DELIMITER")) != null)
				removeView(v);
			int boundMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(xNew), MeasureSpec.EXACTLY);
			int count = getChildCount();
			Map<Integer, View> delimiterViewsToAdd = new TreeMap<Integer, View>(); // need sorted map
			int col = 0;
			int delimiterCount = 0;
			for (int i = 0; i < count; i++) {
				v = getChildAt(i);
				if (v.getVisibility() == GONE)
					continue;
				// col counts only visible children, so a delimiter goes before every numColumns-th
				// visible child, but its position is based on the child index i.
				if (col > 0 && col % numColumns == 0) {
					View row = inflate(getContext(), rowDelimiterLayoutResourceId, null);
					row.measure(boundMeasureSpec, MeasureSpec.UNSPECIFIED);
					row.setTag("DELIMITER");
					// Adding delimiterCount moves the key past delimiters inserted earlier. With 2
					// columns and 5 children, the delimiters get keys 2 and 5. Inserting them in
					// ascending TreeMap order puts each one directly before original children 2
					// and 4.
					delimiterViewsToAdd.put(i + delimiterCount, row);
					delimiterCount++;
					col = 0;
				}
				col++;
			}

			for (Integer index : delimiterViewsToAdd.keySet())
				addView(delimiterViewsToAdd.get(index), index);
			delimiterViewsToAdd.clear();
			requestLayout();
			postInvalidate();
		}
		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (numColumns <= 0)
			numColumns = 1;
		int count = getChildCount();
		if (count > 0) {
			rowHeights.clear();
			int col = 0;
			int top = 0;
			int maxHeight = 0;
			int spacedWidth;
			int spacedHeight;

			List<View> elements = new ArrayList<View>();
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if (view.getVisibility() == GONE)
					continue;
				if (!"DELIMITER".equals(view.getTag()))
					elements.add(view);
			}

			int rowIndex = 0;
			int elementsCount = elements.size();
			// Number of full rows: 5 elements in 2 columns give 2, which leaves 1 element in the
			// last row.
			int completeRowsCount = (int) Math.floor((float) elementsCount / numColumns);

			for (int i = 0; i < elementsCount; i++) {
				View view = elements.get(i);
				spacedWidth = MeasureSpec.getSize(widthMeasureSpec) / numColumns - padding;
				// In the incomplete last row, the width is divided among that row's own elements.
				// With width 300, 2 columns, padding 10 and 5 elements, normal cells get 140 and
				// the lone last cell gets 290. When the count divides evenly, rowIndex never
				// reaches completeRowsCount, so the divisor cannot be zero.
				if (lastRowHorizontalSpacing && completeRowsCount == rowIndex && completeRowsCount != 0) {
					spacedWidth = MeasureSpec.getSize(widthMeasureSpec) / (elementsCount - numColumns * completeRowsCount) - padding;
				}

				view.measure(MeasureSpec.makeMeasureSpec(spacedWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
				if (maxHeight < view.getMeasuredHeight())
					maxHeight = view.getMeasuredHeight();

				if (col == numColumns - 1 || i == elementsCount - 1) {
					// The measured height counts padding twice per row, while rowHeights keeps the
					// bare tallest child height.
					top += maxHeight + 2 * padding;
					rowHeights.add(maxHeight);
					rowIndex++;
					maxHeight = 0;
					col = -1;
				}
				col++;
			}

			if (rowDelimiterLayoutResourceId != null && elementsCount > numColumns) {
				View row = inflate(getContext(), rowDelimiterLayoutResourceId, null);
				// A spec of 0 means UNSPECIFIED with size 0 on both axes, so the delimiter takes
				// its natural size.
				row.measure(0, 0);
				// One delimiter per gap between rows: 5 elements in 2 columns give floor(4/2) = 2,
				// which matches what onSizeChanged inserts.
				int remainder = (int)Math.floor((float) (elementsCount - 1) / numColumns);
				if (remainder < 0)
					remainder = 0;
				top += row.getMeasuredHeight() * remainder;
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), top);

			rowIndex = 0;
			col = 0;
			for (int i = 0; i < elementsCount; i++) {
				View view = elements.get(i);
				maxHeight = rowHeights.get(rowIndex);

				spacedWidth = MeasureSpec.getSize(widthMeasureSpec) / numColumns - padding;
				if (lastRowHorizontalSpacing && completeRowsCount == rowIndex) {
					spacedWidth = MeasureSpec.getSize(widthMeasureSpec) / (elementsCount - numColumns * completeRowsCount) - padding;
				}
				// In this second pass every cell is remeasured with its row's tallest height as an
				// exact height, so the cells in one row come out equally tall.
				spacedHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

				view.measure(MeasureSpec.makeMeasureSpec(spacedWidth, MeasureSpec.EXACTLY), spacedHeight);
				view.requestLayout();

				if (view instanceof LinearLayout) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
					params.gravity = Gravity.CENTER;
					view.setLayoutParams(params);
				}
				if (col == numColumns - 1 || i == elementsCount - 1) {
					rowIndex++;
					col = -1;
				}
				col++;
			}
			elements.clear();
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if (numColumns <= 0)
			numColumns = 1;
		// left offset, also added to the top; delimiter rows are laid out without it
		int left = padding;
		int top = 0;
		int col = 0;
		int maxHeight = 0;
		int x;
		int width;
		int height;

		View view;
		int count = getChildCount();
		int rowIndex = 0;
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				view = getChildAt(i);
				if (view.getVisibility() == GONE)
					continue;

				width = view.getMeasuredWidth();
				height = view.getMeasuredHeight();

				if (rowIndex < rowHeights.size())
					maxHeight = rowHeights.get(rowIndex);

				x = width * col + col * padding;

				if (rowDelimiterLayoutResourceId == null) {
					// Without delimiters, a new row starts once numColumns cells are placed, and
					// top moves down by the previous row's height plus padding.
					if (col == numColumns) {
						top += padding + maxHeight;
						rowIndex++;
						x = 0;
						col = 0;
					}
				}
				else if ("DELIMITER".equals(view.getTag())) {
					// A delimiter moves top past the previous cell row and is placed at x 0 with
					// no inset, using its own height as the row height.
					top += maxHeight + padding;
					rowIndex++;
					x = 0;
					maxHeight = height;
					left = 0;
				}
				view.layout(x + left, top + left, x + width, top + maxHeight);

				if ("DELIMITER".equals(view.getTag())) {
					// After a delimiter, the next child starts at column 0 below it, with the
					// inset restored.
					top += height;
					left = padding;
					col = -1;
					// Hides the inner delimiter view inside the child just before this delimiter,
					// which is the last cell of the row above, when that child's index is above 0.
					if (getInnerGridDelimiterResourceId() != null && i - 1 > 0) {
						View innerGridDelimiter = getChildAt(i - 1).findViewById(getInnerGridDelimiterResourceId());
						if (innerGridDelimiter != null)
							innerGridDelimiter.setVisibility(GONE);
					}
				}
				col++;
			}
		}
	}

	public void addViewToBaseLayout(View child) {
		super.addView(child);
	}

	public void init(AttributeSet attrs) {
		if (attrs == null)
			return;
		TypedArray a = null;
		try {
			a = getContext().obtainStyledAttributes(attrs, R.styleable.FixedGridLayout, 0, 0);

			if (a.hasValue(R.styleable.FixedGridLayout_numColumns))
				numColumns = a.getInt(R.styleable.FixedGridLayout_numColumns, -1);
			if (a.hasValue(R.styleable.FixedGridLayout_cellPadding))
				padding = a.getDimensionPixelSize(R.styleable.FixedGridLayout_cellPadding, 0);
			if (a.hasValue(R.styleable.FixedGridLayout_rowDelimiterResourceId))
				rowDelimiterLayoutResourceId = a.getResourceId(R.styleable.FixedGridLayout_rowDelimiterResourceId, 0);
			if (a.hasValue(R.styleable.FixedGridLayout_lastRowHorizontalSpacing))
				lastRowHorizontalSpacing = a.getBoolean(R.styleable.FixedGridLayout_lastRowHorizontalSpacing, false);
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			if (a != null)
				a.recycle();
		}
	}

	public void setInnerGridDelimiterResourceId(Integer innerGridDelimiterResourceId) {
		this.innerGridDelimiterResourceId = innerGridDelimiterResourceId;
	}

	public Integer getInnerGridDelimiterResourceId() {
		return innerGridDelimiterResourceId;
	}
	public boolean isLastRowHorizontalSpacing() {
		return lastRowHorizontalSpacing;
	}

	public void setLastRowHorizontalSpacing(boolean lastRowHorizontalSpacing) {
		this.lastRowHorizontalSpacing = lastRowHorizontalSpacing;
	}

}
