/*
 * A grid cell view that pairs an image with a caption; both child views are annotated with their
 * ids in widget_grid_image_element. postInit reads the GridImageElementWidget styled attributes.
 * Index 1 is the caption text, index 0 an image resource, and index 2 a flag that fixes the
 * caption at four lines with an ending ellipsis. The image can also be set from a resource or
 * loaded from a URL with AQuery. hasData reports whether a caption is present.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_grid_image_element)
public class GridImageElementWidget extends BaseWidget {
    public static final String TAG = GridImageElementWidget.class.getSimpleName();

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.gridElementImage)
    public ImageView imageView;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.gridElementText)
    public TextView textView;

    /**
     * The enabled state is set immediately and once more in a posted runnable, so the value also
     * holds after whatever else runs first on the UI thread.
     */
    public void enableText(final boolean enabled) {
        textView.setEnabled(enabled);
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setEnabled(enabled);
            }
        });

    }

    public GridImageElementWidget(Context context) {
        super(context);
        init(null);
    }

    public GridImageElementWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public GridImageElementWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void fillValues() {

    }

    @Override
    public void readValues() {

    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageUrl(String url) {
        // A null URL leaves the current image untouched instead of clearing it.
        if (url != null) {
            AQuery aq = new AQuery(imageView);
            aq.image(url);
        }
    }

    public void setImageResource(int imageResId) {
        imageView.setImageResource(imageResId);
    }

    public void setText(int resid) {
        // Text and hint carry the same value, so the caption still shows the string if the text is
        // later cleared.
        textView.setText(resid);
        textView.setHint(resid);
    }

    public void setText(String text) {
        textView.setText(text);
        textView.setHint(text);
    }

    @Override
    public boolean hasData() {
        // False both when the caption view is null and when its text is empty.
        return textView != null && !TextUtils.isEmpty(textView.getText());
    }

    @Override
    public void postInit(AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.GridImageElementWidget);
            if (a.hasValue(1)) {
                setText(a.getString(1));
            }
            if (a.hasValue(0)) {
                int resid = a.getResourceId(0, -1);
                // getResourceId returns the -1 default when no resource id is found, so only
                // positive ids are applied.
                if (resid > 0)
                    setImageResource(resid);
            }
            if (a.hasValue(2)) {
                if (a.getBoolean(2, false)) {
                    textView.setMinLines(4);
                    textView.setMaxLines(4);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        } finally {
            // A TypedArray must be recycled; the finally block does this even if an attribute read
            // throws.
            if (a != null)
                a.recycle();
        }

        // Layout editor previews stop here, before the click listener is set.
        if (isInEditMode())
            return;

        // Setting even an empty listener makes the view clickable, so the cell takes taps.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }
}
