/*
 * Compound form field: inflates a layout holding an auto-complete input with a label, an error
 * line and a hint line, and exposes setters that show or hide each line depending on the given
 * text. init reads styled attributes by index to style the four views; the save and restore
 * overrides nest the children's view state under this widget's own id; saveDataState and hasData
 * work from the trimmed input text. Setting an error also scrolls to the input and plays a
 * BumBumAnimation on it.
 */
package ru.raltenor.ui.edittext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.ui.BumBumAnimation;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.FontFactory;

public class LabeledEditText extends LinearLayout implements DataStateInterface, HasDataInterface {
    public static final String SAVE_STATE_KEY = "state";
    public AutoCompleteTextView inputField;
    public TextView labelView;
    public TextView errorView;
    public TextView hintView;

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Expects dispatchSaveInstanceState to have stored a Bundle under this id; if it is
        // absent, there is nothing to restore.
        Bundle originState = (Bundle) container.get(getId());
        if (originState == null) {
            return;
        }
        SparseArray<Parcelable> originProdState = originState.getSparseParcelableArray(SAVE_STATE_KEY);
        super.dispatchRestoreInstanceState(originProdState);
    }

    /**
     * Children's states go into a private array wrapped in a Bundle stored under this widget's id,
     * so two instances with the same child ids don't overwrite each other; each instance therefore
     * needs its own distinct id, and restore reads back the same key.
     */
    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        SparseArray<Parcelable> originProdState = new SparseArray<>();
        super.dispatchSaveInstanceState(originProdState);

        Bundle originState = new Bundle();
        originState.putSparseParcelableArray(SAVE_STATE_KEY, originProdState);
        container.put(getId(), originState);
    }

    public LabeledEditText(Context context) {
        this(context, null);
    }

    public LabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LabeledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Returns the input's live Editable, so edits to it change the field directly.
     */
    public Editable getEditableText(){
        return inputField.getText();
    }

    @Override
    public boolean hasData() {
        // Whitespace-only input counts as no data.
        return !TextUtils.isEmpty(inputField.getText().toString().trim());
    }

    public void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added, so the inflated root becomes a single
        // child of this LinearLayout.
        View rootLayout = inflater.inflate(R.layout.widget_labeled_edit_text, this, false);
        addView(rootLayout);

        setGravity(Gravity.CENTER_HORIZONTAL);

        // Each lookup returns null if the inflated layout lacks that id, and later calls on that
        // field would then throw NullPointerException.
        inputField = (AutoCompleteTextView) findViewById(R.id.et_edit);
        labelView = (TextView) findViewById(R.id.tv_label);
        errorView = (TextView) findViewById(R.id.tv_error);
        hintView = (TextView) findViewById(R.id.tv_hint);

        // Without attributes, as with the one-argument constructor, no styling is applied and the
        // error view's visibility is left as inflated.
        if (attrs != null) {
            TypedArray array = null;
            try {
                // Each index is read only when present, so absent attributes keep the inflated
                // layout's values.
                array = getContext().obtainStyledAttributes(attrs, R.styleable.LabeledEditText, 0, 0);

                if(array.hasValue(5)){
                    inputField.setTypeface(FontFactory.createTypefaceByFontFamily(getContext(), array.getString(5)));
                }
                if (array.hasValue(9)) {
                    setText(array.getString(9));
                }
                if (array.hasValue(10)) {
                    inputField.setTextColor(array.getColorStateList(10));
                }
                if (array.hasValue(11)) {
                    inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                           array.getDimensionPixelSize(11, 0));
                }
                if (array.hasValue(2)) {
                    inputField.setInputType(array.getInt(2, InputType.TYPE_CLASS_TEXT));
                }
                if (array.hasValue(3)) {
                    inputField.setImeOptions(array.getInt(3, 0));
                }
                if (array.hasValue(0)) {
                    inputField.setLines(array.getInteger(0, 1));
                }
                if (array.hasValue(6)) {
                    inputField.setGravity(array.getInteger(6, Gravity.CENTER));
                }
                if (array.hasValue(1)) {
                    inputField.setThreshold(array.getInt(1, 1));
                }
                if (array.hasValue(7)) {
                    inputField.setHint(array.getString(7));
                }
                // Index 8 is applied after index 10, so when both are given the input's text color
                // comes from index 8.
                if (array.hasValue(8)) {
                    inputField.setTextColor(array.getColorStateList(8));
                }

                if(array.hasValue(19)){
                    labelView.setTypeface(FontFactory.createTypefaceByFontFamily(getContext(), array.getString(19)));
                }
                // Without index 18 the label is hidden.
                if (array.hasValue(18)) {
                    labelView.setText(array.getString(18));
                } else {
                    labelView.setVisibility(View.GONE);
                }
                if (array.hasValue(20)) {
                    labelView.setTextColor(array.getColorStateList(20));
                }
                if (array.hasValue(21)) {
                    labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(21, 0));
                }

                if(array.hasValue(13)){
                    hintView.setTypeface(FontFactory.createTypefaceByFontFamily(getContext(), array.getString(13)));
                }
                // Without index 12 the hint line is hidden via setHint(null).
                if (array.hasValue(12)) {
                    setHint(array.getString(12));
                } else {
                    setHint((String) null);
                }
                if(array.hasValue(14)){
                    hintView.setTextColor(array.getColorStateList(14));
                }
                if (array.hasValue(15)) {
                    hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(15, 0));
                }
            } finally {
                // Recycles the TypedArray even if a read above throws.
                if (array != null) {
                    array.recycle();
                }
            }

            // In the layout editor's preview the error line shows a fixed message; at run time it
            // starts hidden.
            if (isInEditMode()) {
                errorView.setText("Невозможно выполнить в demo-режиме");
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Bundle saveDataState() {
        Bundle state = new Bundle();
        // Stores the trimmed input under the same "state" key used for view state, so leading and
        // trailing spaces are not kept.
        state.putString(SAVE_STATE_KEY, inputField.getText().toString().trim());
        return state;
    }

    public <T extends ListAdapter & Filterable> void setAdapter(T adapter){
        inputField.setAdapter(adapter);

    }

    /**
     * Formats the string resource with args and then follows setError(String).
     */
    public void setError(int resId, Object... args) {
        setError(getContext().getString(resId, args));
    }

    /**
     * Always shows the hint line, unlike setHint(String), which hides it only for null; an empty
     * string there leaves an empty but visible line.
     */
    public void setHint(int resId) {
        hintView.setText(resId);
        hintView.setVisibility(View.VISIBLE);
    }

    public void setHint(String string) {
        if (string != null) {
            hintView.setText(string);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setText("");
            hintView.setVisibility(View.GONE);
        }
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
        labelView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the label for both null and empty text, where setHint(String) hides only on null.
     */
    public void setLabel(String string) {
        if (!TextUtils.isEmpty(string)) {
            labelView.setText(string);
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setText("");
            labelView.setVisibility(View.GONE);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l){
        inputField.setOnEditorActionListener(l);
    }

    public void setText(String s) {
        inputField.setText(s);
    }

    public void setText(int resId) {
        inputField.setText(resId);
    }

    /**
     * Null or empty clears and hides the error; other text shows it and calls
     * BaseFragmentUtils.scrollAndAnimate on the input with a new BumBumAnimation.
     */
    public void setError(String string) {
        if (TextUtils.isEmpty(string)) {
            errorView.setText("");
            errorView.setVisibility(GONE);
        } else {
            errorView.setText(string);
            errorView.setVisibility(VISIBLE);

            BaseFragmentUtils.scrollAndAnimate(inputField, new BumBumAnimation());
        }
    }

    /**
     * Returns the untrimmed text, unlike hasData and saveDataState.
     */
    public String getText(){
        return inputField.getText().toString();
    }
}
