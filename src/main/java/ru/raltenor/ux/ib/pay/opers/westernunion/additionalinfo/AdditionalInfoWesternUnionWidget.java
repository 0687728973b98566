/*
 * Widget for entering or showing a free-text additional message, backed by an
 * AdditionalInfoWesternValues object. postInit binds the views and reads a readOnly attribute.
 * That flag decides whether fillValues shows a plain text view or an editable field whose watcher
 * writes each edit straight into values. readValues can restore values from stored JSON keyed by
 * the view id, then refills the UI and notifies the selected listener; setData pushes values in
 * from code the same way. validateAdditionalInfo, setError and clearError drive the error line
 * under the field.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_additional_info_westernunion)
public class AdditionalInfoWesternUnionWidget extends BaseWidget {

    /**
     * Null until setData, readValues or the first lazy access creates it; hasData reports exactly
     * this.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
    public AdditionalInfoWesternValues values;

    public AdditionalInfoWesternUnionSelectedListener selectedListener;

    public View messageLayout;
    public View messageEditLayout;
    public TextView messageView;
    public TextView errorView;
    public EditText messageEdit;
    /**
     * One shared watcher instance, so fillValues can detach and reattach the same listener.
     */
    public MessageTextWatcher messageWatcher = new MessageTextWatcher();
    public boolean valuesRestored = false;
    public boolean readOnly = false;

    public AdditionalInfoWesternUnionWidget(Context context) {
        super(context);
        init(null);
    }

    public AdditionalInfoWesternUnionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public AdditionalInfoWesternUnionWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void postInit(AttributeSet attrs){
        messageEditLayout = findViewById(R.id.ll_message_edit);
        messageLayout = findViewById(R.id.ll_message);
        messageView = (TextView)findViewById(R.id.tv_message);
        errorView = (TextView)findViewById(R.id.tv_error);
        messageEdit = (EditText)findViewById(R.id.et_message);
        //показываем скелетон если в редакторе. если это не сделать - не видно ничего а глазу приятно и на ошибки проще смотреть
        if (isInEditMode()) {
            // In the layout editor the attributes are not read, so readOnly stays false and no
            // watcher is attached.
            return;
        }

        TypedArray a = null;
        try {
            // Index 0 of the styleable is read as the readOnly flag; the array is recycled in
            // finally even if reading throws.
            a = getContext().obtainStyledAttributes(attrs, R.styleable.AdditionalInfoWesternUnionWidget, 0, 0);
            if (a.hasValue(0)) {
                readOnly = a.getBoolean(0, false);
            }

        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        if (!readOnly) {
            messageEdit.addTextChangedListener(messageWatcher);
        }
        setEnabled(!readOnly);
    }

    @Override
    public void fillValues() {
        if (values == null) {
            return;
        }
        // Read-only mode shows the text view and hides the editor; an empty message leaves
        // whatever text the view already had.
        if (readOnly) {
            messageLayout.setVisibility(VISIBLE);
            messageEditLayout.setVisibility(GONE);
            if (!TextUtils.isEmpty(values.getMessage())) {
                messageView.setText(values.getMessage());
            }
        }else {
            if (!TextUtils.isEmpty(values.getMessage())) {
                // The watcher is detached around setText so the programmatic text is not written
                // back into values as if it had been typed.
                messageEdit.removeTextChangedListener(messageWatcher);
                messageEdit.setText(values.getMessage());
                messageEdit.addTextChangedListener(messageWatcher);
            }

            messageLayout.setVisibility(GONE);
            messageEditLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Возращаем Дополнительную информацию. Если нет то инициализируем новую
     */
    public AdditionalInfoWesternValues getAdditionalInfoWesternValues() {
        // The watcher calls this on every keystroke, so typing into an empty widget creates
        // values, after which hasData returns true.
        if (values == null) {
            values = new AdditionalInfoWesternValues();
        }
        return values;
    }

    @Override
    public boolean hasData() {
        return values != null;
    }

    @Override
    public void readValues() {
        // The stored JSON is fetched inside a TaskExecutor task that receives the context as
        // params[0]; the whole task does nothing when valuesRestored is true.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
            @Override
            public void run(Object... params) {
                if (!valuesRestored) {
                    Context context = (Context) params[0];

                    // The key is the view id as text, so each widget id has its own stored entry;
                    // a missing or empty entry leaves values untouched.
                    String key = String.valueOf(getId());
                    String json = RaltenorContract.AdditionData.getString(context, key);
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }
                    // The entry is removed before parsing, so a given stored value is restored at
                    // most once.
                    RaltenorContract.AdditionData.remove(context, key);
                    Gson gson = ParserUtils.newGson();
                    AdditionalInfoWesternUnionWidget.this.values = gson.fromJson(json, AdditionalInfoWesternValues.class);
                    AdditionalInfoWesternUnionWidget.this.fillValuesInUiThread();
                    // The listener hears only about restored values whose validate returns null,
                    // meaning no error.
                    if (selectedListener != null && values.validate() == null){
                        selectedListener.onSelected(values);
                    }
                }
            }
        }, getContext());
    }

    /**
     * Устанавилваем дополнительную информацию
     * @param additionalInfoWesternValues - Дополнительная информация
     */
    public void setData(AdditionalInfoWesternValues additionalInfoWesternValues) {
        values = additionalInfoWesternValues;
        fillValuesInUiThread();
    }

    /**
     * Проверить доп инфу. В случае если не заполнена показать ошибку.
     * @return true - поле заполенно
     */
    public boolean validateAdditionalInfo() {
        // validate returns a string resource id describing the error, or null when the data is
        // acceptable.
        Integer res = getAdditionalInfoWesternValues().validate();
        if (res == null) {
            clearError();
            return true;
        }else {
            setError(getContext().getString(res));
            return false;
        }
    }

    public void clearError() {
        // Nothing is shown or cleared when the widget's context is not an Activity.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        errorView.setText("");
        errorView.setVisibility(GONE);
    }

    public void setError(String err) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // An empty message hides the error line just like clearError; otherwise the line is shown
        // and scrolled into view with an animation.
        if (TextUtils.isEmpty(err)) {
            errorView.setText("");
            errorView.setVisibility(GONE);
        }else {
            errorView.setText(err);
            errorView.setVisibility(VISIBLE);
            BaseFragmentUtils.scrollAndAnimate(errorView);
        }
    }


    public class MessageTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole current text into values on each change, creating values if needed.
            getAdditionalInfoWesternValues().setMessage(s.toString());
        }
    }

    public void setSelectedListener(AdditionalInfoWesternUnionSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
}
