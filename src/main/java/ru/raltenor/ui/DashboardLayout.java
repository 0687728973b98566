package ru.raltenor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;

/**
 * Раскладывает дочерние элементы (плитки) ровной сеткой: все ячейки одного размера, свободное место
 * делится поровну между промежутками.<br>
 * <br>
 * Число колонок задаётся атрибутом numColumns ({@link #countColumns}); если оно не задано, берётся
 * такое, при котором промежутки по горизонтали и вертикали ближе всего друг к другу. Атрибут
 * cellPadding ({@link #padding}) уменьшает размер, отдаваемый плитке при измерении. Подклассы
 * могут сами считать размер ячейки в onMeasure, заполняя {@link #mMaxChildWidth} и
 * {@link #mMaxChildHeight}.
 */
public class DashboardLayout extends ViewGroup {

    /** Штраф за неполную последнюю строку при выборе числа колонок. */
    public static final int UNEVEN_GRID_PENALTY_MULTIPLIER = 10;

    public int mMaxChildWidth = 0;
    public int mMaxChildHeight = 0;
    /** Число колонок; 0 - подобрать по размеру. */
    public int countColumns = 0;
    /** Внутренний отступ ячейки (px). */
    public int padding = 0;

    public DashboardLayout(Context context) {
        this(context, null, 0);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Reads numColumns and cellPadding; a missing attribute keeps the current value, so calling it
     * again with the same attributes changes nothing.
     */
    public void init(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.FixedGridLayout, 0, 0);
            if (a.hasValue(R.styleable.FixedGridLayout_numColumns)) {
                countColumns = a.getInt(R.styleable.FixedGridLayout_numColumns, 0);
            }
            if (a.hasValue(R.styleable.FixedGridLayout_cellPadding)) {
                padding = a.getDimensionPixelSize(R.styleable.FixedGridLayout_cellPadding, 0);
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * The cell is the size of the largest child; every child is then measured to exactly that
     * size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMaxChildWidth = 0;
        mMaxChildHeight = 0;

        final int count = getChildCount();
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padding), MeasureSpec.AT_MOST);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padding), MeasureSpec.AT_MOST);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            mMaxChildWidth = Math.max(mMaxChildWidth, child.getMeasuredWidth());
            mMaxChildHeight = Math.max(mMaxChildHeight, child.getMeasuredHeight());
        }

        final int exactWidthSpec = MeasureSpec.makeMeasureSpec(mMaxChildWidth, MeasureSpec.EXACTLY);
        final int exactHeightSpec = MeasureSpec.makeMeasureSpec(mMaxChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(exactWidthSpec, exactHeightSpec);
        }

        setMeasuredDimension(
                resolveSize(mMaxChildWidth * Math.max(1, countColumns), widthMeasureSpec),
                resolveSize(mMaxChildHeight, heightMeasureSpec));
    }

    /**
     * Children go row by row into cells of mMaxChildWidth x mMaxChildHeight; each child is centred
     * in its cell at its measured size.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        int visibleCount = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visibleCount++;
            }
        }
        if (visibleCount == 0) {
            return;
        }

        final int cols = countColumns > 0 ? countColumns : findColumnCount(visibleCount, width, height);
        final int rows = (visibleCount + cols - 1) / cols;

        final int hSpace = Math.max(0, (width - mMaxChildWidth * cols) / (cols + 1));
        final int vSpace = Math.max(0, (height - mMaxChildHeight * rows) / (rows + 1));

        int visibleIndex = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final int col = visibleIndex % cols;
            final int row = visibleIndex / cols;
            final int cellLeft = hSpace * (col + 1) + mMaxChildWidth * col;
            final int cellTop = vSpace * (row + 1) + mMaxChildHeight * row;

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            final int left = cellLeft + (mMaxChildWidth - childWidth) / 2;
            final int top = cellTop + (mMaxChildHeight - childHeight) / 2;
            child.layout(left, top, left + childWidth, top + childHeight);

            visibleIndex++;
        }
    }

    /**
     * Column count whose horizontal and vertical gaps are the closest; grids with an incomplete
     * last row are penalised. When no count fits, all children go into one row.
     */
    public final int findColumnCount(int visibleCount, int width, int height) {
        int bestCols = visibleCount;
        int bestScore = Integer.MAX_VALUE;

        for (int cols = 1; cols <= visibleCount; cols++) {
            final int rows = (visibleCount + cols - 1) / cols;
            final int hSpace = (width - mMaxChildWidth * cols) / (cols + 1);
            final int vSpace = (height - mMaxChildHeight * rows) / (rows + 1);
            if (hSpace < 0 || vSpace < 0) {
                continue;
            }

            int score = Math.abs(hSpace - vSpace);
            if (rows * cols != visibleCount) {
                score = (score + 1) * UNEVEN_GRID_PENALTY_MULTIPLIER;
            }
            if (score < bestScore) {
                bestScore = score;
                bestCols = cols;
            }
        }
        return bestCols;
    }
}
