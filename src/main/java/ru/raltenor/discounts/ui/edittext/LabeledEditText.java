/*
 * Combines a label, an AutoCompleteTextView input, a hint line and an error line, inflated from
 * widget_labeled_edit_text, into one form field. init reads four platform attributes (imeOptions,
 * inputType, lines, completionThreshold) and the LabeledEditText styleable to style each part. It
 * hides the label and the hint when their attributes are absent. The text methods forward to the
 * inner input, and setError shows a message under the field while scrolling to and animating the
 * input. Child view state is saved and restored as a Bundle stored under this widget's id, and
 * saveDataState returns the trimmed text under SAVE_STATE_KEY.
 */
package ru.raltenor.discounts.ui.edittext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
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

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.BumBumAnimation;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.discounts.ux.base.BaseFragmentUtils;
import ru.raltenor.discounts.ux.base.FontFactory;

/**
 * Текстовое поле ввода с подписью. Можно задать ошибку для показа под полем.
 */
public class LabeledEditText extends LinearLayout implements HasDataInterface, DataStateInterface {
    /**
     * Key used both for the nested child-state array in instance state and for the text in
     * saveDataState.
     */
    public static final String SAVE_STATE_KEY = "state";
    public TextView label;
    public TextView error;
    public TextView hint;
    public AutoCompleteTextView input;

    public LabeledEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(11)
    public LabeledEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Passes null attrs, so init skips all attribute styling and leaves the label, hint and error
     * as the layout defines them.
     */
    public LabeledEditText(final Context context) {
        this(context, null);
    }

    @Override
    public void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
        // Expects the Bundle that dispatchSaveInstanceState wrote under this id; if there is none,
        // neither this view nor its children are restored.
        Bundle state = (Bundle) container.get(getId());
        if (state == null) {
            return;
        }
        // Children are restored from their own nested array, so their ids, which every copy of
        // this widget shares, do not mix with those of other copies on the same screen.
        super.dispatchRestoreInstanceState(state.getSparseParcelableArray(SAVE_STATE_KEY));
    }

    @Override
    public void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
        // Children save into a private array instead of the shared container, so several instances
        // do not overwrite each other's entries.
        SparseArray<Parcelable> childrenState = new SparseArray<Parcelable>();
        super.dispatchSaveInstanceState(childrenState);

        Bundle state = new Bundle();
        state.putSparseParcelableArray(SAVE_STATE_KEY, childrenState);
        container.put(getId(), state);
    }

    public Editable getEditableText() {
        // Live Editable of the inner input; changes made through it show in the field.
        return input.getText();
    }

    public String getText() {
        return input.getText().toString();
    }

    @Override
    public boolean hasData() {
        // Text made only of whitespace counts as no data.
        return !TextUtils.isEmpty(input.getText().toString().trim());
    }

    public void init(final AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so addView adds it as a single child that keeps the layout
        // params from its XML.
        View container = inflater.inflate(R.layout.widget_labeled_edit_text, this, false);
        addView(container);

        setGravity(Gravity.CENTER_HORIZONTAL);

        // Looked up in the whole subtree, so these ids must exist in widget_labeled_edit_text.
        input = (AutoCompleteTextView) findViewById(R.id.et_edit);
        label = (TextView) findViewById(R.id.tv_label);
        error = (TextView) findViewById(R.id.tv_error);
        hint = (TextView) findViewById(R.id.tv_hint);

        // Without attrs no styling is applied and the error line keeps its layout visibility.
        if (attrs != null) {
            TypedArray aResource2 = null;
            TypedArray aResource = null;

            try {
                aResource2 = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.imeOptions, //0
                        android.R.attr.inputType, //1
                        android.R.attr.lines, // 2
                        android.R.attr.completionThreshold // 3
                }, 0, 0);
                // Each attribute is applied only when present; otherwise the value from the
                // inflated layout stays.
                if (aResource2.hasValue(0)) {
                    input.setImeOptions(aResource2.getInt(0, 0));
                }
                // The given input type is applied as is; plain text is only the fallback.
                if (aResource2.hasValue(1)) {
                    input.setInputType(aResource2.getInt(1, InputType.TYPE_CLASS_TEXT));
                }
                if (aResource2.hasValue(2)) {
                    // Fixes the input's height to this number of text lines.
                    input.setLines(aResource2.getInteger(2, 1));
                }
                if (aResource2.hasValue(3)) {
                    // Number of characters to type before the dropdown offers suggestions.
                    input.setThreshold(aResource2.getInt(3, 1));
                }
            } finally {
                if (aResource2 != null) {
                    aResource2.recycle();
                }
            }

            try {
                // One styleable covers the input, the label and the hint, grouped below in that
                // order.
                aResource = getContext().obtainStyledAttributes(attrs, R.styleable.LabeledEditText, 0, 0);

                // edit

                if (aResource.hasValue(R.styleable.LabeledEditText_editFontFamily)) {
                    String family = aResource.getString(R.styleable.LabeledEditText_editFontFamily);
                    // The family name is turned into a Typeface by FontFactory and set on the
                    // input.
                    Typeface typeface = FontFactory.createTypefaceByFontFamily(getContext(), family);
                    input.setTypeface(typeface);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_editText)) {
                    String text = aResource.getString(R.styleable.LabeledEditText_editText);
                    // Initial text goes through setText, so it lands in the input.
                    setText(text);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_editTextColor)) {
                    ColorStateList color = aResource.getColorStateList(R.styleable.LabeledEditText_editTextColor);
                    input.setTextColor(color);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_editTextSize)) {
                    // Sizes are read in pixels and set with COMPLEX_UNIT_PX, so density scaling is
                    // not applied a second time.
                    int size = aResource.getDimensionPixelSize(R.styleable.LabeledEditText_editTextSize, 0);
                    input.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_editGravity)) {
                    // The value is passed straight to setGravity as Gravity flags.
                    input.setGravity(aResource.getInteger(R.styleable.LabeledEditText_editGravity, Gravity.CENTER));
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_editHint)) {
                    String hintText = aResource.getString(R.styleable.LabeledEditText_editHint);
                    input.setHint(hintText);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_editHintColor)) {
                    ColorStateList color = aResource.getColorStateList(R.styleable.LabeledEditText_editHintColor);
                    input.setHintTextColor(color);
                }

                // label

                if (aResource.hasValue(R.styleable.LabeledEditText_labelFontFamily)) {
                    String family = aResource.getString(R.styleable.LabeledEditText_labelFontFamily);
                    Typeface typeface = FontFactory.createTypefaceByFontFamily(getContext(), family);
                    label.setTypeface(typeface);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_label)) {
                    String text = aResource.getString(R.styleable.LabeledEditText_label);
                    label.setText(text);
                } else {
                    // A field without a label attribute has its label hidden rather than left
                    // empty.
                    label.setVisibility(GONE);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_labelTextColor)) {
                    ColorStateList color = aResource.getColorStateList(R.styleable.LabeledEditText_labelTextColor);
                    label.setTextColor(color);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_labelTextSize)) {
                    int size = aResource.getDimensionPixelSize(R.styleable.LabeledEditText_labelTextSize, 0);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }

                // hint

                if (aResource.hasValue(R.styleable.LabeledEditText_hintFontFamily)) {
                    String family = aResource.getString(R.styleable.LabeledEditText_hintFontFamily);
                    Typeface typeface = FontFactory.createTypefaceByFontFamily(getContext(), family);
                    hint.setTypeface(typeface);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_hint)) {
                    String text = aResource.getString(R.styleable.LabeledEditText_hint);
                    setHint(text);
                } else {
                    // Without a hint attribute, setHint(null) clears and hides the hint line.
                    setHint((String) null);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_hintTextColor)) {
                    ColorStateList color = aResource.getColorStateList(R.styleable.LabeledEditText_hintTextColor);
                    hint.setTextColor(color);
                }

                if (aResource.hasValue(R.styleable.LabeledEditText_hintTextSize)) {
                    int size = aResource.getDimensionPixelSize(R.styleable.LabeledEditText_hintTextSize, 0);
                    hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            } finally {
                if (aResource != null) {
                    aResource.recycle();
                }
            }

            // In the layout editor a fixed sample error is shown; at runtime the error starts
            // hidden. This runs only when attrs is non-null.
            if (isInEditMode()) {
                error.setText("Невозможно выполнить в demo-режиме");
                error.setVisibility(VISIBLE);
            } else {
                error.setVisibility(GONE);
            }
        }
    }

    @Override
    public Bundle saveDataState() {
        Bundle result = new Bundle();
        result.putString(SAVE_STATE_KEY, input.getText().toString().trim());
        return result;
    }

    /**
     * The type bound demands an adapter that is both a ListAdapter and Filterable, as
     * AutoCompleteTextView needs for suggestions.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(final T adapter) {
        input.setAdapter(adapter);
    }

    public void setError(final int strResId, final Object... formatArgs) {
        // Fills the string resource's placeholders from formatArgs, then hands the result to
        // setError(String).
        String error = getContext().getString(strResId, formatArgs);
        setError(error);
    }

    public void setError(final String error) {
        // Null or empty text clears and hides the error without animation.
        if (TextUtils.isEmpty(error)) {
            this.error.setText("");
            this.error.setVisibility(GONE);
        } else {
            this.error.setText(error);
            this.error.setVisibility(VISIBLE);
            // Each non-empty error scrolls to and animates the input, even when the same text is
            // set again.
            BaseFragmentUtils.scrollAndAnimate(input, new BumBumAnimation());
        }
    }

    /**
     * Always makes the hint visible, unlike setHint(String), which hides it on null.
     */
    public void setHint(final int resId) {
        hint.setText(resId);
        hint.setVisibility(VISIBLE);
    }

    public void setHint(final String hint) {
        // Only null hides the hint; an empty string leaves an empty but visible hint line.
        if (hint != null) {
            this.hint.setText(hint);
            this.hint.setVisibility(VISIBLE);
        } else {
            this.hint.setText("");
            this.hint.setVisibility(GONE);
        }
    }

    public void setLabel(final int labelResId) {
        label.setText(labelResId);
        // Always makes the label visible, even if the resource text is empty.
        label.setVisibility(VISIBLE);
    }

    public void setLabel(final String label) {
        // Unlike setHint(String), an empty string also hides the label.
        if (!TextUtils.isEmpty(label)) {
            this.label.setText(label);
            this.label.setVisibility(VISIBLE);
        } else {
            this.label.setText("");
            this.label.setVisibility(GONE);
        }
    }

    public void setOnEditorActionListener(final TextView.OnEditorActionListener listener) {
        // Editor actions, such as the keyboard's action button, are reported by the inner input.
        input.setOnEditorActionListener(listener);
    }

    public void setText(final int stringResId) {
        // Replaces the input's text, which also updates hasData and saveDataState.
        input.setText(stringResId);
    }

    public void setText(final String text) {
        input.setText(text);
    }
}
