/*
 * Shows one chosen date and opens DateChooseWidgetActivity to change it. A click passes the
 * current date and this view's id. The activity stores the chosen date in AdditionData under that
 * id. readValues then reads that entry on a background task, deletes it, keeps the date and
 * refills the view on the UI thread. The date field is marked for saving through
 * ViewAnnotationsUtils.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_datechoose)
public class DateChooseWidget extends BaseWidget {

    /**
     * Each constructor ends in init, so the same set-up runs whichever inflation path creates the
     * widget.
     */
    public DateChooseWidget(Context context) {
        super(context);
        init(null);
    }

    public DateChooseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public DateChooseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public String date = "";
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_date)
    public TextView dateView;
    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_dateNoSelect)
    public TextView noDateView;

    @Override
    public void fillValues() {
        // Any non-null value, even an empty one, takes this branch and shows dateView with that
        // text.
        if (date != null) {
            DateUtils.convert(date, "dd.MM.yy", "dd.MM.yyyy");
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(date);
            // The no-date label may be absent from the layout, so it is null-checked before use.
            if (noDateView != null)
                noDateView.setVisibility(View.GONE);
        }
        else {
            // With no no-date label, dateView stays visible but blank rather than leaving an empty
            // gap.
            dateView.setText("");
            if (noDateView != null) {
                noDateView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
            }
            else {
                dateView.setVisibility(View.VISIBLE);
            }
        }
    }

    public String getDate() {
        return date;
    }

    @Override
    public boolean hasData() {
        // Both null and an empty string count as no date.
        return (date != null) && (!TextUtils.isEmpty(date));
    }

    @Override
    public void postInit(AttributeSet attrs) {
        // In the layout editor the click handler is not installed, so no activity can be started
        // from the preview.
        if (isInEditMode())
            return;
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The view id becomes the AdditionData key for the result, so two widgets sharing
                // an id would read each other's dates.
                DateChooseWidgetActivity.start(getContext(), date, getId());
            }
        });
    }

    @Override
    public void readValues() {
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... arg) {
                Context context = (Context) arg[0];
                String key = String.valueOf(getId());
                String value = RaltenorContract.AdditionData.getString(context, key);
                // No stored entry means no new choice was made, so the current date is kept.
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                // Deletes the entry before applying it, so a later readValues does not apply the
                // same result again.
                RaltenorContract.AdditionData.remove(context, key);
                setDate(value);
                fillValuesInUiThread();
            }
        }, getContext());
    }

    public void setDate(String date) {
        this.date = date;
    }
}
