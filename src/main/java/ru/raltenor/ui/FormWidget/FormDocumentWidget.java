/*
 * Renders the annotated fields of an arbitrary object as rows of a form. bindObject stores the
 * object and params, then collectAnnotatedFields turns each declared field that carries the
 * params' annotation class into a FormItem through AnnotatedField and sorts the items by order.
 * bindValues walks the sorted items, skips empty values unless the params accept nulls, and builds
 * either an AccountChooseWidget row or a name/value row for each item, letting a
 * FormAnnotationBinder take over any row. bindValues reads both params and items, so bindObject
 * must run before bindValues or before setFormBinder, which calls it. addDoc turns clearing off,
 * so the next object's rows are appended after the current ones.
 */
package ru.raltenor.ui.FormWidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class FormDocumentWidget extends FormWidget {

    /**
     * When true, bindValues empties the form first; addDoc sets it to false so rows accumulate.
     */
    public boolean clearOnBind = true;
    public static final String TAG = FormDocumentWidget.class.getSimpleName();
    /**
     * Passed unchanged to the binder as valueSource for every row, so a binder can read any part
     * of the document.
     */
    public Object boundObject;
    /**
     * Rebuilt by each collectAnnotatedFields call and kept sorted by order; it stays null until a
     * non-null object is bound.
     */
    public List<FormItem> items;

    /**
     * Элемент формы для вывода
     */
    public static class FormItem {
        /**
         * Sort key taken from the NameOrder-marked annotation method; fields that keep the default
         * Integer.MAX_VALUE sort after all numbered ones.
         */
        public int order;
        public int nameId;
        public boolean needDelimiter;
        /**
         * String.valueOf of the field value, or null when the field is null; for example an
         * Integer 42 becomes "42".
         */
        public String value;
        public FormFieldType fieldType;
    }

    /**
     * Компаратор для сортировки в соответствии с порядковым номером
     */
    public static class FieldOrderComparator implements Comparator<FormItem> {

        /**
         * Ascending by order: for orders 3 and 1 it returns 1, so the item with order 1 comes
         * first. Equal orders return 0, and because Collections.sort is stable, ties keep the
         * order of getDeclaredFields, which Java does not specify.
         */
        @Override
        public int compare(FormItem lhs, FormItem rhs) {
            int lhsId = lhs.order;
            int rhsId = rhs.order;
            if (lhsId > rhsId) {
                return 1;
            } else if (lhsId < rhsId) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Вспомогательный класс, для доступа к аннотациям и их полям
     */
    public static class AnnotatedField {

        public Field field;
        public Annotation annotation;
        public Method fieldTypeMethod;
        public Method nameMethod;
        public Method needDelimiterMethod;
        public Method orderMethod;
        public ParamsDocumentWidget params;

        /**
         * annotation is null when the field lacks the params' annotation class; resolveMethods
         * then does nothing and hasAnnotation reports false.
         */
        public AnnotatedField(Field field, ParamsDocumentWidget params) {
            this.field = field;
            this.params = params;
            annotation = field.getAnnotation(params.getAnnotationClass());
            resolveMethods();
        }

        public final void resolveMethods() {
            if (!hasAnnotation()) {
                return;
            }
            // getMethods also returns the methods annotation types inherit from Annotation, such
            // as toString; they carry none of the marker annotations, so the chain below skips
            // them.
            Method[] methods = annotation.annotationType().getMethods();
            for (Method method : methods) {
                // The else-if chain keeps the first method found for each marker, and a method
                // carrying two markers fills only the first slot still empty in this order.
                if (nameMethod == null && method.getAnnotation(FormWidget.NameHint.class) != null) {
                    nameMethod = method;
                }
                else if (orderMethod == null && method.getAnnotation(FormWidget.NameOrder.class) != null) {
                    orderMethod = method;
                }
                else if (fieldTypeMethod == null && method.getAnnotation(FormWidget.FieldType.class) != null) {
                    fieldTypeMethod = method;
                }
                else if (needDelimiterMethod == null && method.getAnnotation(FormWidget.NeedDelimiter.class) != null) {
                    needDelimiterMethod = method;
                }
            }
        }

        public boolean hasAnnotation() {
            return annotation != null;
        }

        public boolean hasFieldTypeMethod() {
            return fieldTypeMethod != null;
        }

        /**
         * Each invoke method calls its resolved annotation method on the annotation instance and
         * casts the boxed result; the Method must have been found, or the call fails with
         * NullPointerException.
         */
        public FormFieldType invokeFieldTypeMethod() throws InvocationTargetException, IllegalAccessException {
            return (FormFieldType) fieldTypeMethod.invoke(annotation);
        }

        public Integer invokeNameMethod() throws InvocationTargetException, IllegalAccessException {
            return (Integer) nameMethod.invoke(annotation);
        }

        public Boolean invokeNeedDelimiterMethod() throws InvocationTargetException, IllegalAccessException {
            return (Boolean) needDelimiterMethod.invoke(annotation);
        }

        public Integer invokeOrderMethod() throws InvocationTargetException, IllegalAccessException {
            return (Integer) orderMethod.invoke(annotation);
        }

        /**
         * The annotation type must mark methods with NameHint, NameOrder and NeedDelimiter,
         * because those are invoked unconditionally; only the FieldType method is optional.
         * Reflection errors propagate to collectAnnotatedFields.
         */
        public FormItem createMethodHelper(Object documentRecord) throws InvocationTargetException, IllegalAccessException {
            FormItem item = new FormItem();
            item.nameId = invokeNameMethod();
            item.order = invokeOrderMethod();

            // field.get throws IllegalAccessException for a field this class cannot access;
            // bindObject logs it and items keeps only the entries collected so far, unsorted.
            Object valueObject = field.get(documentRecord);
            if (valueObject != null) {
                String value = String.valueOf(valueObject);
                item.value = value;
            }

            // Short-circuit AND: when the params disable delimiters the annotation method is not
            // called and the item gets false; with params true and the annotation default true the
            // result is true.
            item.needDelimiter = params.isNeedDelimiter() && invokeNeedDelimiterMethod();

            if (hasFieldTypeMethod()) {
                item.fieldType = invokeFieldTypeMethod();
            } else {
                item.fieldType = FormFieldType.BASE;
            }
            return item;
        }
    }

    /**
     * Only the omitted setShowAvailableSum(false) call separates this from createAccountView, so
     * the available sum keeps the widget's own default. The bottom delimiter follows the item, and
     * only the first shown row also gets a top delimiter.
     */
    public final View createExtendedAccountView(LayoutInflater li, boolean isFirst, FormItem item) {
        View valueLayout = li.inflate(R.layout.list_account_widget, null);
        AccountChooseWidget accountChooseWidget = (AccountChooseWidget) valueLayout;
        accountChooseWidget.setAccount(item.value);
        accountChooseWidget.setEnabled(false);
        accountChooseWidget.setTextTop(item.nameId);
        accountChooseWidget.setShowBottomDelimiter(item.needDelimiter);
        accountChooseWidget.setShowTopDelimiter(isFirst && item.needDelimiter);
        accountChooseWidget.setShowArrow(false);
        accountChooseWidget.setShowAccountNumberForForeignAccount(true);

        // When the binder reports it handled the row, tablets get a freshly inflated hidden copy
        // instead of the bound view, while other devices keep the bound view.
        if (applyBinder(item.nameId, valueLayout)) {
            //требуется очистка
            if (getParams().isTablet()) {
                valueLayout = li.inflate(R.layout.list_account_widget, null);
                valueLayout.setVisibility(View.GONE);
            }
        }
        return valueLayout;

    }

    public final View createAccountView(LayoutInflater li, boolean isFirst, FormItem item) {

        View valueLayout = li.inflate(R.layout.list_account_widget, null);
        AccountChooseWidget accountChooseWidget = (AccountChooseWidget) valueLayout;
        accountChooseWidget.setAccount(item.value);
        accountChooseWidget.setEnabled(false);
        accountChooseWidget.setTextTop(item.nameId);
        accountChooseWidget.setShowBottomDelimiter(item.needDelimiter);
        accountChooseWidget.setShowTopDelimiter(isFirst && item.needDelimiter);
        // Here the available sum is always hidden.
        accountChooseWidget.setShowAvailableSum(false);
        accountChooseWidget.setShowArrow(false);
        accountChooseWidget.setShowAccountNumberForForeignAccount(true);

        if (applyBinder(item.nameId, valueLayout)) {
            //требуется очистка
            if (getParams().isTablet()) {
                valueLayout = li.inflate(R.layout.list_account_widget, null);
                valueLayout.setVisibility(View.GONE);
            }
        }
        return valueLayout;

    }

    /* (non-Javadoc)
     * @see ru.raltenor.ui.FormWidget.FormWidget#bindValues()
     */
    @Override
    public void bindValues() {
        // Removal goes through the overridden removeAllViews, so with a content area only its
        // children are cleared.
        if (clearOnBind) {
            removeAllViews();
        }
        // In append mode the previous last row had its delimiter hidden by
        // checkDelimiterInLastView; this shows it again so the appended rows are separated. After
        // a clear there are no children and nothing changes.
        if (getParams().getDelimiterId() != null) {
            ViewGroup rootView = getContentAreaView() != null ? getContentAreaView() : this;
            int childCount = rootView.getChildCount();
            if (childCount > 0) {
            	View v = rootView.getChildAt(childCount - 1).findViewById(getParams().getDelimiterId());
            	if (v != null) {
            		v.setVisibility(View.VISIBLE); //показываем разделитель у предыдущего
            	}
            }
        }
        LayoutInflater li = LayoutInflater.from(getContext());
        View valueLayout = null;
        boolean isFirst = true; //первый
        for (FormItem item : items) {
            // TextUtils.isEmpty covers both null and "", so either kind is dropped unless the
            // params accept nulls.
            if (TextUtils.isEmpty(item.value)) {
                if (!getParams().isNullAccepted()) {
                    continue;
                }
            }
            // MY_ACCOUNT_EXTENDED and MY_ACCOUNT get account rows; BASE, RECEIVER and any other
            // type fall back to the plain name/value row.
            switch (item.fieldType) {
                case MY_ACCOUNT_EXTENDED:
                    valueLayout = createExtendedAccountView(li, isFirst, item);
                    break;
                case MY_ACCOUNT:
                    valueLayout = createAccountView(li, isFirst, item);
                    break;
                default:
                    valueLayout = createView(li, item);
                    break;
            }

            // Flipped only after a row was actually built, so a skipped leading item does not take
            // the top delimiter from the first shown one.
            if (isFirst) {
                isFirst = false;
            }
            addView(valueLayout);
        }
        // Receives the last row built, or null when every item was skipped, in which case only the
        // delimiter lookup is skipped.
        checkDelimiterInLastView(valueLayout);
    }

    /**
     * Применяет к текущей вьюхе функцию из FormBinder
     */
    public final boolean applyBinder(int nameId, View view) {
        // Without a binder no row is claimed, so account rows keep their own view.
        if (getFormBinder() == null) {
            return false;
        }
        return getFormBinder().bindValue(view, boundObject, nameId);
    }

    /**
     * The first check hides the delimiter when neither the params nor the important flag want
     * delimiters. The second decides the final state: && binds before ||, so the delimiter is gone
     * when the item needs none and the flag is unset, or when the layout declared it INVISIBLE.
     * For example item.needDelimiter true, flag false and a VISIBLE delimiter end VISIBLE.
     */
    public final void setDelimiterVisibility(FormItem item, View valueLayout) {
        if (getParams().getDelimiterId() == null) {
            return;
        }

        View delimiter = valueLayout.findViewById(getParams().getDelimiterId());
        if (delimiter == null) {
            return;
        }
        if (!getParams().isNeedDelimiter() && !getParams().isShowDelimiterImportant()) {
            delimiter.setVisibility(View.GONE);
        }
        if (!item.needDelimiter && !getParams().isShowDelimiterImportant()
                || delimiter.getVisibility() == View.INVISIBLE) {
            delimiter.setVisibility(View.GONE);
        } else {
            delimiter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name text comes from the string resource in nameId. The value text is written only on
     * the branch where a binder exists and returns false.
     */
    public final View createView(LayoutInflater li, FormItem item) {
        int layoutId = getParams().getNameValueLayoutId();
        View valueLayout = li.inflate(layoutId, null);
        TextView tvKey = (TextView) valueLayout.findViewById(getParams().getNameId());
        tvKey.setText(item.nameId);
        if (getFormBinder() != null) {
            if (!getFormBinder().bindValue(valueLayout, boundObject, item.nameId)) {
                TextView tvValue = (TextView) valueLayout.findViewById(getParams().getValueId());
                tvValue.setText(item.value);
            } else {
                //требуется очистка
                if (valueLayout.getParent() != null) {
                    valueLayout = li.inflate(layoutId, null);
                    valueLayout.setVisibility(View.GONE);
                }
            }
        }
        setDelimiterVisibility(item, valueLayout);
        return valueLayout;
    }

    /**
     * Собирает аннотированные поля документа
     */
    public final void collectAnnotatedFields() throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        // getDeclaredFields covers only the runtime class itself, not fields inherited from
        // superclasses.
        Field[] fields = boundObject.getClass().getDeclaredFields();
        items = new ArrayList<FormItem>();
        for (Field field : fields) {
            AnnotatedField annotatedField = new AnnotatedField(field, getParams());
            if (annotatedField.hasAnnotation()) {
                items.add(annotatedField.createMethodHelper(boundObject));
            }
        }
        // Sorting runs only after every field succeeded; an exception above skips it.
        Collections.sort(items, new FieldOrderComparator());
    }

    /**
     * Присоединяет объект (значение документа) и аннотаицию к виджету
     */
    public final void bindObject(Object object, ParamsDocumentWidget params) {
        // Params are set first because collectAnnotatedFields reads the annotation class and
        // delimiter setting from them. A null object leaves items as they were.
        setParams(params);
        this.boundObject = object;
        if (boundObject != null) {
            try {
                collectAnnotatedFields();
            } catch (IllegalArgumentException e) {
                Logger.e(e);
            } catch (IllegalAccessException e) {
                Logger.e(e);
            } catch (InvocationTargetException e) {
                Logger.e(e);
            }
        }
    }

    public void setFormBinder(FormAnnotationBinder formBinder) {
        super.setFormBinder(formBinder);
    }

    public void setParams(ParamsDocumentWidget params) {
        super.setParams(params);
    }

    public abstract static class FormAnnotationBinder extends FormBinder {

        /**
         * Returns false for every row, so createView fills each value text and account rows keep
         * their own view.
         */
        public static final FormAnnotationBinder DEFAULT_BINDER = new FormAnnotationBinder() {

            @Override
            public boolean bindValue(View view, Object valueSource, int nameId) {
                return false;
            }

        };

        /**
         * Return true when the binder has displayed or hidden the row itself; nameId identifies
         * the row by its title resource.
         */
        public abstract boolean bindValue(View view, Object valueSource, int nameId);
    }

    public FormDocumentWidget(Context context) {
        super(context);
        clearOnBind = true;
    }

    public FormDocumentWidget(Context context, Object doc, ParamsDocumentWidget params) {
        this(context);
        clearOnBind = true;
        bindObject(doc, params);
    }

    /**
     * Only collects the new object's items; the rows appear on the next bindValues call, appended
     * because clearing is off.
     */
    public void addDoc(Object doc, ParamsDocumentWidget params) {
        clearOnBind = false;
        bindObject(doc, params);
    }

    public FormAnnotationBinder getFormBinder() {
        return (FormAnnotationBinder) super.getFormBinder();
    }

    public ParamsDocumentWidget getParams() {
        return (ParamsDocumentWidget) super.getParams();
    }

}
