/*
 * Arranges visible children in a grid of numColumns equal-width cells, each row as tall as its
 * tallest cell, with optional delimiter views between rows. onMeasure sizes the cells in two
 * passes, first to find each row's height and then to force every cell to that height. It stores
 * those heights in rowHeights, which onLayout then reads by row index, so measuring has to happen
 * before layout. When a delimiter layout is set, onSizeChanged inserts a child tagged DELIMITER
 * between every numColumns visible children, and onLayout then starts new rows at those delimiters
 * instead of counting columns.
 */
package ru.raltenor.ui;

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

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;

public class FixedGridLayout extends ViewGroup {

	/** Количество ячеек в строке */
	public int numColumns = 2;
	/** Используется горизонтальное растяжение для последней строки */
	public boolean lastRowHorizontalSpacing = false;
	/** Внутренний отступ у вьюшек (padding) */
	public int padding = 0;
	/** Идентификатор разметки разделителя строк */
	public Integer rowDelimiterLayoutResourceId = null;
	/**
	 * Id of a view inside a cell; onLayout hides that view in the cell just before each row
	 * delimiter, and null turns this off.
	 */
	public Integer innerGridDelimiterResourceId;

	/** Высоты рассчитанных строк в пикселях */
	public List<Integer> rowHeights = new ArrayList<Integer>();
	public LinearLayout currentRow = null;

	public FixedGridLayout(Context context) {
		super(context);
	}

	/**
	 * Sets the delimiter layout without XML attributes, so onSizeChanged will build row delimiters
	 * from it.
	 */
	public FixedGridLayout(Context context, Integer rowDelimiterLayoutResourceId) {
		super(context);
		this.rowDelimiterLayoutResourceId = rowDelimiterLayoutResourceId;
	}

	/**
	 * XML attributes are read only through this constructor; the other two keep the field
	 * defaults.
	 */
	public FixedGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public void addViewToBaseLayout(View view) {
		super.addView(view);
	}

	public Integer getInnerGridDelimiterResourceId() {
		return innerGridDelimiterResourceId;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public int getPadding() {
		return padding;
	}

	/**
	 * Reads the FixedGridLayout styleable by attribute index, and an attribute missing from the
	 * XML leaves its field default. Any exception is logged instead of thrown, and the typed array
	 * is recycled in either case.
	 */
	public void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = null;

			try {
				a = getContext().obtainStyledAttributes(attrs,
						R.styleable.FixedGridLayout, 0, 0);

				if (a.hasValue(2)) {
					// A non-positive column count stored here is raised to 1 by onMeasure and
					// onLayout before use.
					numColumns = a.getInt(2, -1);
				}
				if (a.hasValue(0)) {
					padding = a.getDimensionPixelSize(0, 0);
				}
				if (a.hasValue(3)) {
					rowDelimiterLayoutResourceId = a.getResourceId(3, 0);
				}
				if (a.hasValue(1)) {
					lastRowHorizontalSpacing = a.getBoolean(1, false);
				}
			} catch (Exception e) {
				Logger.e(e);
			} finally {
				if (a != null) {
					a.recycle();
				}
			}
		}
	}

	public boolean isLastRowHorizontalSpacing() {
		return lastRowHorizontalSpacing;
	}

	/**
	 * Places each visible child using its measured width and the row heights from the last
	 * onMeasure. A cell's left edge is its column index times (cell width plus padding), and each
	 * new row starts below the previous one by that row's height plus padding. Example: cell width
	 * 323, padding 10 and column 2 give leftPos 666, so the child spans 676 to 989.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// колонок должно быть не меньше 1
		if (numColumns <= 0) {
			numColumns = 1;
		}

		final int childCount = getChildCount();

		if (childCount > 0) {

			// Отступ слева и сверху (padding)
			int childPadding = padding;

			int columnCount = 0; // текущая колонка
			int rowCount = 0; // текущая строка
			int childWidth;
			int childHeight = 0;
			// Высота строки, сохраняется между итерациями
			int rowHeight = 0;
			int leftPos = 0; // позиция слева
			int topPos = 0; // позиция сверху

			View child;
			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				child = getChildAt(childIndex);
				if (child.getVisibility() == View.GONE) {
					continue;
				}

				childWidth = child.getMeasuredWidth();
				childHeight = child.getMeasuredHeight();

				// Rows past the end of rowHeights keep the height of the last row read.
				if (rowCount < rowHeights.size()) {
					rowHeight = rowHeights.get(rowCount);
				}

				leftPos = (childWidth * columnCount) + (padding * columnCount);

				// Переход на новую строку
				if (rowDelimiterLayoutResourceId == null) {
					// Without delimiters a row ends after numColumns cells; the height read above
					// still belongs to the finished row, so topPos moves past it before rowCount
					// advances.
					if (columnCount == numColumns) {
						columnCount = 0;
						leftPos = 0;
						topPos += padding + rowHeight;
						rowCount++;
					}
				} else {
					// если используется разделитель между строк
					if (DELIMITER.equals(child.getTag())) {
						// With delimiters the grid relies on onSizeChanged having put one after
						// every numColumns cells; the delimiter starts at the left edge, uses its
						// own measured height as the band height and gets no inset.
						leftPos = 0;
						topPos += rowHeight + padding;
						rowCount++;
						rowHeight = childHeight;
						childPadding = 0;
					}
				}
				// Padding insets only the left and top edges; the right and bottom edges stay at
				// the cell width and the row height.
				child.layout(leftPos + childPadding, topPos + childPadding,
						leftPos + childWidth, topPos + rowHeight);

				// After a delimiter, topPos moves past it, the padding inset is restored and
				// columnCount is set to -1, so the increment below makes the next cell column 0.
				if (DELIMITER.equals(child.getTag())) {
					topPos += childHeight;
					childPadding = padding;
					columnCount = -1;
					// The inner view is hidden only in a preceding child at index 1 or later, and
					// only when an inner view id is set.
					if (getInnerGridDelimiterResourceId() != null
							&& childIndex - 1 > 0) {
						View innerGridDelimiter = getChildAt(childIndex - 1)
								.findViewById(getInnerGridDelimiterResourceId());
						if (innerGridDelimiter != null) {
							innerGridDelimiter.setVisibility(View.GONE);
						}
					}
				}

				columnCount++; // Переход на следующую колонку
			}
		}

	}

	/**
	 * Tag that marks inserted row delimiters: onMeasure skips them, onLayout starts rows at them
	 * and onSizeChanged removes and recreates them.
	 */
	private static final String DELIMITER = "DELIMITER";

	/**
	 * Расчитывает высоту вьюшек и устанавливает размер.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Не можем иметь менее 1 колонки
		if (numColumns <= 0) {
			numColumns = 1;
		}

		final int childCount = getChildCount();
		if (childCount > 0) {
			// Heights are rebuilt on every measure pass, so onLayout reads rows from the latest
			// measurement.
			rowHeights.clear();

			// Выбираем видимые вьюшки
			final List<View> viewsList = new ArrayList<View>();
			View child;
			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				child = getChildAt(childIndex);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				// Delimiters are left out of the cell list; their size comes from their own
				// measure call in onSizeChanged.
				if (!DELIMITER.equals(child.getTag())) {
					viewsList.add(child);
				}
			}

			final int queue_count = viewsList.size();

			// Итоговая высота вью
			int totalHeight = 0;

			// количество полных строк
			int numRows = (int) Math.floor((float) queue_count / numColumns);

			// numRows counts only full rows, so rowCounter equals it only while the partial last
			// row is measured: 7 cells in 3 columns give numRows 2, and the seventh cell is in row
			// 2.
			int rowCounter = 0; // Текущая строка
			int columnCounter = 0; // Текущая колонка
			// Высота текущей строки
			int currentRowHeight = 0;

			// Установим размеры видимым ячейкам
			for (int childIndex = 0; childIndex < queue_count; childIndex++) {
				child = viewsList.get(childIndex);

				// Используется ли растяжка последней строки?
				// Последней строки и не "0"
				boolean stretch = (isLastRowHorizontalSpacing() && numRows == rowCounter && numRows != 0);
				int widthSpecMode = MeasureSpec.EXACTLY;
				int childWidth;

				// A stretched last row divides the full width among its own cells: width 1000, 3
				// columns, padding 10 and 7 cells give 990 for the lone last cell instead of 1000
				// / 3 - 10 = 323.
				if (stretch) {
					// растягиваем элементы последней строки на всю ширину
					int offset = queue_count - (numColumns * numRows);
					childWidth = MeasureSpec.getSize(widthMeasureSpec)
							/ offset - padding;
				} else {
					childWidth = MeasureSpec.getSize(widthMeasureSpec)
							/ numColumns - padding;
				}

				// Create a MeasureSpec to force the view to the calculated size
				int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(childWidth,
						widthSpecMode);
				// Height is left unspecified so each cell reports its natural height for the row
				// maximum.
				int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(
						MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				child.measure(widthMeasureSpec2, heightMeasureSpec2);

				if (currentRowHeight < child.getMeasuredHeight()) {
					currentRowHeight = child.getMeasuredHeight();
				}

				// Если дошли до количества столбцов
				if (columnCounter == (numColumns - 1)
						|| childIndex == queue_count - 1) {
					// задаем высоту строки с отступами
					totalHeight += (currentRowHeight + (padding * 2));
					// A row closes at its last column or at the last cell: the total gets its
					// height plus twice the padding, and the bare height is kept for onLayout.
					rowHeights.add(currentRowHeight);

					currentRowHeight = 0;
					// Set to -1 so the increment below restarts the next row at column 0.
					columnCounter = -1;
					rowCounter++;
				}

				columnCounter++;
			}

			// если используются разделители
			if (rowDelimiterLayoutResourceId != null) {
				// Delimiters exist only when there is more than one row, and their count is the
				// number of row breaks, floor((count - 1) / numColumns); 7 cells in 3 columns give
				// 2.
				if (queue_count > numColumns) {
					View innerView = ViewGroup.inflate(getContext(),
							rowDelimiterLayoutResourceId, null);
					// The delimiter is measured without constraints only to read its height.
					innerView.measure(0, 0);
					int delimiterCount = (int) Math.floor((float) (queue_count - 1)
							/ numColumns);
					delimiterCount = delimiterCount < 0 ? 0 : delimiterCount;
					int hh = innerView.getMeasuredHeight() * delimiterCount;
					totalHeight += hh;
				}
			}

			// Устанавливаем размеры view
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					totalHeight);

			// Проходим по видимым ячейкам еще раз и устанавливаем высоту
			rowCounter = columnCounter = 0;

			// Second pass: each cell is measured again at its row's exact height, so all cells in
			// a row come out equally tall.
			for (int childIndex = 0; childIndex < queue_count; childIndex++) {
				child = viewsList.get(childIndex);
				currentRowHeight = rowHeights.get(rowCounter);

				// проверяем, чтобы использовать растяжение последней строки?
				// и если да, затем установить размер последней строки также
				boolean stretch = (isLastRowHorizontalSpacing() && numRows == rowCounter);
				int widthSpecMode = MeasureSpec.EXACTLY;
				int childWidth;

				// растягиваем элементы последней строки на всю ширину
				if (stretch) {
					int offset = queue_count - (numColumns * numRows);
					childWidth = MeasureSpec.getSize(widthMeasureSpec)
							/ offset - padding;
				} else {
					childWidth = MeasureSpec.getSize(widthMeasureSpec)
							/ numColumns - padding;
				}

				// Создаем MeasureSpec для установки рассчитанного размера view
				int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(childWidth,
						widthSpecMode);
				int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(
						currentRowHeight, MeasureSpec.EXACTLY);

				child.measure(widthMeasureSpec2, heightMeasureSpec2);
				child.requestLayout();

				// LinearLayout cells get centred layout params sized from their width and height
				// as of the previous layout pass.
				if (child instanceof LinearLayout) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							child.getWidth(), child.getHeight());
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL;
					child.setLayoutParams(layoutParams);
				}

				// Переход на следующую строку
				if (columnCounter == (numColumns - 1)
						|| childIndex == queue_count - 1) {
					rowCounter++;
					columnCounter = -1;
				}

				columnCounter++;
			}

			// очистка
			viewsList.clear();

		} else {
			// если нет дочерних элементов, используем стандартное измерение
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	/**
	 * When the width is known and a delimiter layout is set, rebuilds all row delimiters: existing
	 * DELIMITER views are removed, then one delimiter goes before every numColumns-th visible
	 * child. Each key adds the number of delimiters already placed, since each insert shifts later
	 * children by one; 7 children in 3 columns give keys 3 and 7, and the TreeMap inserts them in
	 * ascending order.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0) {
			if (rowDelimiterLayoutResourceId != null) {
				View delimiter;
				while (true) {
					// Tagged views are removed one at a time until the search finds none.
					delimiter = findViewWithTag(DELIMITER);
					if (delimiter == null) {
						break;
					}
					removeView(delimiter);
				}

				// Delimiters are measured at the exact new width, so onLayout can use their
				// measured size.
				int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
						MeasureSpec.getSize(w), MeasureSpec.EXACTLY);

				int counter = 0;
				int lineCounter = 0;
				Map<Integer, View> delimiterMap = new TreeMap<Integer, View>();

				for (int i = 0; i < getChildCount(); i++) {
					View view = getChildAt(i);
					if (view.getVisibility() == View.GONE) {
						continue;
					}

					// GONE children are left out of the count but still advance i, so each key is
					// a real child index.
					if (counter > 0 && counter % numColumns == 0) {
						delimiter = ViewGroup.inflate(getContext(),
								rowDelimiterLayoutResourceId, null);
						delimiter.measure(widthMeasureSpec, 0);
						delimiter.setTag(DELIMITER);
						delimiterMap.put(i + lineCounter, delimiter);
						counter = 0;
						lineCounter++;
					}
					counter++;
				}

				for (Integer index : delimiterMap.keySet()) {
					addView(delimiterMap.get(index), index);
				}

				delimiterMap.clear();
				// A new layout is requested because the child list changed.
				requestLayout();
				postInvalidate();
			}
			// super.onSizeChanged runs only for a positive width.
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setInnerGridDelimiterResourceId(Integer innerGridDelimiterResourceId) {
		this.innerGridDelimiterResourceId = innerGridDelimiterResourceId;
	}

	public void setLastRowHorizontalSpacing(boolean lastRowHorizontalSpacing) {
		this.lastRowHorizontalSpacing = lastRowHorizontalSpacing;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

}
