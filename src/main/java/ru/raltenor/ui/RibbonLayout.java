/*
 * Lays children out in centered horizontal rows that wrap at a given width. addView only queues a
 * child; addRows, run from onSizeChanged with the new width, moves queued children into row
 * LinearLayouts, starting a new row when the next child would overflow, and returns the total
 * height. onMeasure adds the heights of children still queued, so the measured height counts them
 * before they are placed.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RibbonLayout extends LinearLayout {
	/**
	 * Children waiting to be placed into rows; addRows empties it.
	 */
	public volatile List<View> childs = new ArrayList<View>();
	/**
	 * Last row built, kept across addRows calls so later children keep filling it.
	 */
	public LinearLayout currentRow = null;
	/**
	 * Layout inflated between rows; null means no separator.
	 */
	public Integer rowDelimiterResourceId;

	public RibbonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public RibbonLayout(Context context, Integer rowDelimiterResourceId) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
		this.rowDelimiterResourceId = rowDelimiterResourceId;
	}

	/**
	 * 
	 * @param width
	 *            - ширина строки
	 * @return - высота всей таблицы
	 */
	public int addRows(int width) {
		if (width > 0) {
			// t is the width already used in the current row, h the summed height of the finished
			// rows.
			int t = 0, h = 0;
			if (currentRow != null) {
				// A measure spec of 0 is UNSPECIFIED, so every width here is the view's natural
				// size, whatever the row width.
				currentRow.measure(0, 0);
				t = currentRow.getMeasuredWidth();
			}
			while (!childs.isEmpty()) {
				View v = childs.remove(0);
				v.measure(0, 0);
				// With a row width of 300 and 250 already used, a 70-wide child gives 320 > 300,
				// so the row closes and the child starts a new one. A child wider than the row on
				// its own still gets a row to itself.
				if (v.getMeasuredWidth() + t > width && currentRow != null) {
					currentRow.measure(0, 0);
					h = h + currentRow.getMeasuredHeight();
					currentRow = null;

					// The separator goes in only before a visible child.
					if (rowDelimiterResourceId != null && v.getVisibility() == View.VISIBLE) {
						View ll = LinearLayout.inflate(getContext(), rowDelimiterResourceId, null);
						addViewToBaseLayout(ll);
					}
				}
				if (currentRow == null) {
					currentRow = new LinearLayout(getContext());
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER_HORIZONTAL;
					currentRow.setLayoutParams(lp);
					currentRow.setOrientation(HORIZONTAL);
					currentRow.setGravity(Gravity.CENTER);
					t = 0;
					addViewToBaseLayout(currentRow);
				}
				currentRow.addView(v);
				t = t + v.getMeasuredWidth();
			}

			if (currentRow != null) {
				currentRow.measure(0, 0);
				if (currentRow != null)
					h = h + currentRow.getMeasuredHeight();
			}

			// The result is never less than the current height.
			if (h < getHeight())
				h = getHeight();

			if (getParent() instanceof View) {
				// Requests layout and a redraw on every ancestor view up to the root.
				View parent = this;
				do {
					parent = (View) parent.getParent();
					parent.requestLayout();
					parent.postInvalidate();
				} while (parent.getParent() instanceof View);
			}
			return h;
		} else {
			return 0;
		}
	}

	@Override
	public void addView(View child) {
		// Only this single-argument addView queues; the child is not attached until addRows runs.
		childs.add(child);
		requestLayout();
		postInvalidate();
	}

	/**
	 * Attaches directly, skipping the queue; addRows uses it for rows and separators.
	 */
	public void addViewToBaseLayout(View child) {
		super.addView(child);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!childs.isEmpty()) {
			// Placed rows count as well as the queued children.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int h = getMeasuredHeight();
			for (int i = 0; i < childs.size(); i++) {
				View v = childs.get(i);
				v.measure(0, 0);
				h = h + v.getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Rows are built only for a positive width.
		if (w > 0)
			addRows(w);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
