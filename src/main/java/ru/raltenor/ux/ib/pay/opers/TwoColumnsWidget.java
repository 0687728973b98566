/*
 * Lays out child views in a left column, a right column and a centered column, all taken from the
 * inflated layout in postInit. Callers place views with addTo using one of the three column
 * constants. The centered column's container is made visible only when something is added to it.
 * contentAdded records whether anything was placed since the last clear, and hasData reports it,
 * so an empty widget counts as having no data.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * Два стообца для размещения друг рядом с другом виджетов
 * 
 */
@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_two_columns)
public class TwoColumnsWidget extends BaseWidget {

    /**
     * Поле в левом столбике
     */
    public static final int COLUMN_LEFT = 0xa;
    /**
     * Поле в центрируемые
     */
    public static final int COLUMN_CENTER = 0x14;
    /**
     * Поле в правом столбике
     */
    public static final int COLUMN_RIGHT = 0x1e;

    /**
     * Левый столбик
     */
    public LinearLayout leftColumn = null;
    /**
     * Правый столбик
     */
    public LinearLayout rightColumn = null;
    
    /**
     * Центрируемый столбик
     */
    public LinearLayout centerColumn = null;
    /**
     * Центрируемый столбик контейнер
     */
    public LinearLayout centerColumnContainer = null;
    
    /**
     * Bound to this widget in postInit and used only there to look up the column layouts by id.
     */
    public AQuery query;
    
    /**
     * Чтобы не рисовать пустышку когда в столбиках не добавлено ничего
     */
    public boolean contentAdded = false;
    
    public TwoColumnsWidget(Context context) {
        super(context);
        init(null);
    }

    @SuppressLint("NewApi")
    public TwoColumnsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TwoColumnsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @Override
    public void postInit(AttributeSet attrs) {
        TypedArray a = null;
        // The TypedArray is recycled in finally, even if a view lookup inside the try throws.
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.TwoColumnsWidget);
            query = BaseFragmentActivity.aq(this);
            leftColumn = (LinearLayout) query.id(R.id.ll_leftColumn).getView();
            rightColumn = (LinearLayout) query.id(R.id.ll_rightColumn).getView();
            centerColumn = (LinearLayout) query.id(R.id.ll_centerColumn).getView();
            centerColumnContainer = (LinearLayout) query.id(R.id.ll_centerColumnContainer).getView();
            // Starts each initialization with no content, so hasData is false until addTo is
            // called.
            contentAdded = false;
            
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        
        if (!isInEditMode()) {
            // Setting a listener, even an empty one, makes the view clickable, so taps on this
            // widget are handled here.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                }
            });
        }
    }

    /**
     * Добавляет представление в один из столбиков контейнер
     * @param view представление для добавляемого столбика
     */
    public void addTo(View view, final int column) {
        // The call is silently ignored for a null view or before postInit has found the columns.
        if (view == null || leftColumn == null || rightColumn == null || centerColumn == null) {
            return;
        }
        contentAdded = true;
        switch (column) {
        case COLUMN_LEFT:
            leftColumn.addView(view);
            break;

        case COLUMN_CENTER:
            centerColumn.addView(view);
            // Example: addTo(view, COLUMN_CENTER) adds the view to the centered column and reveals
            // its container, while COLUMN_LEFT and COLUMN_RIGHT only add the view.
            centerColumnContainer.setVisibility(View.VISIBLE);
            break;
            
        case COLUMN_RIGHT:
            rightColumn.addView(view);
            break;
        }
    }

    /**
     * Очистить контейнер
     */
    @Override
    public void removeAllViews() {
        // Overrides ViewGroup.removeAllViews to clear only the columns' children, so the inflated
        // column layouts themselves stay in place.
        contentAdded = false;
        if (leftColumn != null) {
            leftColumn.removeAllViews();
        }
        if (rightColumn != null) {
            rightColumn.removeAllViews();
        }
        if (centerColumn != null) {
            centerColumn.removeAllViews();
        }
    }    
    
    /**
     * Очистить только столбики с данными контейнер
     */
    public void removeContentColumns() {
        // Unlike removeAllViews, this leaves the centered column's children untouched.
        contentAdded = false;
        if (leftColumn != null) {
            leftColumn.removeAllViews();
        }
        if (rightColumn != null) {
            rightColumn.removeAllViews();
        }
    }

    @Override
    public boolean hasData() {
        // True only after an addTo call that passed its null checks, and only until one of the two
        // clear methods runs.
        return contentAdded;
    }

    @Override
    public void readValues() {
    }

    @Override
    public void fillValues() {
    }
    

}
