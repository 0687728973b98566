/*
 * Base LinearLayout for form widgets that holds their Params and FormBinder and can route child
 * rows into a separate content area. setParams builds that area as a RibbonLayout or a
 * FixedGridLayout depending on the layout type, and onMeasure attaches it at index 0 before the
 * first measure. addView, removeAllViews and removeAllViewsInLayout send children to the content
 * area whenever it exists, so subclasses fill the form without knowing where rows end up.
 * setFormBinder stores the binder and immediately calls the subclass's bindValues, so params and
 * data must be in place first. The marker annotations and the FormField annotation types describe
 * document fields that FormDocumentWidget reads by reflection.
 */
package ru.raltenor.ui.FormWidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ru.raltenor.ui.FixedGridLayout;
import ru.raltenor.ui.RibbonLayout;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public abstract class FormWidget extends LinearLayout {

    /**
     * When non-null, every added or removed row goes here instead of to this layout itself.
     */
    public ViewGroup contentArea = null;

    public Params params;
    public FormBinder binder;
    /**
     * Set by addView when a non-GONE view arrives; only the constructors set it back to false, so
     * clearing rows does not reset it.
     */
    public boolean visibleElementFound = false;

    /**
     * Markers placed on annotation methods; RUNTIME retention lets AnnotatedField find them with
     * getAnnotation, which works for any method name.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface NeedDelimiter {

    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface NameHint {

    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface NameOrder {

    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface FieldType {

    }

    /**
     * Read from the FieldType-marked method; bindValues builds account rows for the two MY_ACCOUNT
     * values and plain rows for BASE and RECEIVER.
     */
    public enum FormFieldType {
        BASE,
        MY_ACCOUNT,
        MY_ACCOUNT_EXTENDED,
        RECEIVER
    }

    /**
     * Класс-аннотация, в котором описан один поле документа.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FormField {
        /**
         * Заголовок поля.
         */
        @NameHint
        int nameId();

        /**
         * Номер поля в списке
         */
        @NameOrder
        int nameOrder() default Integer.MAX_VALUE;

        /**
         * Необходимость отображать разделитель
         */
        @NeedDelimiter
        boolean needDelimiter() default true;

        /**
         * Тип поля (определяет вид полей - аккаунт или обычное текстовое)
         */
        @FieldType
        FormFieldType fieldType() default FormFieldType.BASE;
    }

    /**
     * Класс-аннотация, в котором описан один поле документа.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FormField2 {
        /**
         * Заголовок поля.
         */
        @NameHint
        int nameId();

        /**
         * Номер поля в списке
         */
        @NameOrder
        int nameOrder() default Integer.MAX_VALUE;

        /**
         * Необходимость отображать разделитель
         */
        @NeedDelimiter
        boolean needDelimiter() default true;

        /**
         * Тип поля (определяет вид полей - аккаунта или обычное текстовое)
         */
        @FieldType
        FormFieldType fieldType() default FormFieldType.BASE;
    }

    /**
     * Класс-аннотация, в котором описан один поле документа.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FormField3 {
        /**
         * Заголовок поля.
         */
        @NameHint
        int nameId();

        /**
         * Номер поля в списке
         */
        @NameOrder
        int nameOrder() default Integer.MAX_VALUE;

        /**
         * Необходимость отображать разделитель
         */
        @NeedDelimiter
        boolean needDelimiter() default true;

        /**
         * Тип поля (определяет вид полей - аккаунта или обычное текстовое)
         */
        @FieldType
        FormFieldType fieldType() default FormFieldType.BASE;
    }

    /**
     * Класс-аннотация, в котором описан один поле документа.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FormField4 {
        /**
         * Заголовок поля.
         */
        @NameHint
        int nameId();

        /**
         * Номер поля в списке
         */
        @NameOrder
        int nameOrder() default Integer.MAX_VALUE;

        /**
         * Необходимость отображать разделитель
         */
        @NeedDelimiter
        boolean needDelimiter() default true;

        /**
         * Тип поля (определяет вид полей - аккаунта или обычное текстовое)
         */
        @FieldType
        FormFieldType fieldType() default FormFieldType.BASE;
    }

    /**
     * Rebuilds all rows from the current data; setFormBinder calls it directly.
     */
    public abstract void bindValues();

    /**
     * setParams runs after the base constructor so it can build the content area with this view's
     * context. Both constructors make the widget full width and as tall as its rows.
     */
    public FormWidget(Context context, Params params) {
        super(context);
        setParams(params);
        visibleElementFound = false;
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(lParams);
    }

    public FormWidget(Context context) {
        super(context);
        visibleElementFound = false;
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(lParams);

    }

    /**
     * Hides the delimiter inside the last row. For an account row it then sets the bottom
     * delimiter from the params, so the last account row can still show one when the params want
     * delimiters. A null view changes nothing.
     */
    public void checkDelimiterInLastView(View valueLayout) {
        if (getParams().getDelimiterId() != null) {
            if (valueLayout != null) {
                // в последней вьюхе скрываем разделитель для красоты
                View delimiter = valueLayout.findViewById(getParams()
                        .getDelimiterId());
                if (delimiter != null)
                    delimiter.setVisibility(View.GONE);
            }
        }

        // обрабатываем случай, когда у нас не вьюшка, а аккаунт
        if (valueLayout instanceof AccountChooseWidget) {
            ((AccountChooseWidget) valueLayout)
                    .setShowBottomDelimiter(getParams().isNeedDelimiter());
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The content area is built in setParams but not attached there; attaching it lazily at
        // index 0 puts it before any directly added views, and the parent check stops a second
        // insertion.
        if (contentArea != null) {
            if (contentArea.getParent() == null) {
                addView(contentArea, 0);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Добавляет пользовательскую вьюху в список
     */
    @Override
    public void addView(View view) {
        // The null check guards only the visibility flag; the view is still forwarded below.
        if (view != null && view.getVisibility() != View.GONE) {
            visibleElementFound = true;
        }
        if (getContentAreaView() != null) {
            getContentAreaView().addView(view);
            // Rows added to the content area while it is attached trigger a new layout and a
            // redraw of that area.
            contentArea.requestLayout();
            contentArea.postInvalidate();
        } else
            super.addView(view);
    }

    @Override
    public void removeAllViewsInLayout() {
        // Both removal overrides clear only the content area's children, so the area itself stays
        // attached.
        if (getContentAreaView() != null) {
            getContentAreaView().removeAllViewsInLayout();
        } else
            super.removeAllViewsInLayout();
    }

    @Override
    public void removeAllViews() {
        if (getContentAreaView() != null) {
            getContentAreaView().removeAllViews();
        } else
            super.removeAllViews();
    }

    public boolean hasVisibleElement() {
        return visibleElementFound;
    }

    public ViewGroup getContentAreaView() {
        return contentArea;
    }

    public Params getParams() {
        return params;
    }

    public FormBinder getFormBinder() {
        return binder;
    }

    /**
     * Устанавливает FormBinder для виджета и обновляет поля.
     */
    public void setFormBinder(FormBinder payBinder) {
        this.binder = payBinder;
        // обновляем поля, так как мы только что установили FormBinder
        bindValues();
    }

    public void setParams(Params params) {
        this.params = params;
        if (params == null) {
            return;
        }
        // this.params is assigned above before getParams is called here, because getParams returns
        // that field and subclasses cast it. The row delimiter exists only on
        // ParamsDocumentWidget, so other params leave it null.
        if (params.getLayoutType() == Params.LayoutType.RIBBON) {
            Integer delimiterId = null;
            if (getParams() instanceof ParamsDocumentWidget) {
                delimiterId = ((ParamsDocumentWidget) getParams()).getRowDelimiterId();
            }
            // Created only when absent, so a later setParams call reuses the existing area and
            // just resets its layout parameters.
            if (contentArea == null) {
                contentArea = new RibbonLayout(getContext(), delimiterId);
            }
            LinearLayout.LayoutParams accountsLayoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            contentArea.setLayoutParams(accountsLayoutParam);
        } else if (params.getLayoutType() == Params.LayoutType.GRID) {
            Integer delimiterId = null;
            if (getParams() instanceof ParamsDocumentWidget) {
                delimiterId = ((ParamsDocumentWidget) getParams()).getRowDelimiterId();
            }
            if (contentArea == null)
                contentArea = new FixedGridLayout(getContext(), delimiterId);
            // The grid takes its column count, last-row spacing and inner delimiter resource from
            // the params on every call.
            LinearLayout.LayoutParams accountsLayoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            contentArea.setLayoutParams(accountsLayoutParam);
            ((FixedGridLayout) contentArea).setNumColumns(params
                    .getNumberOfColumns());
            ((FixedGridLayout) contentArea).setLastRowHorizontalSpacing(true);
            ((FixedGridLayout) contentArea).setInnerGridDelimiterResourceId(getParams().getDelimiterId());
        }
        // Orientation values other than HORIZONTAL and VERTICAL leave the current orientation
        // untouched.
        if (params.getOrientation() == Params.Orientation.HORIZONTAL) {
            setOrientation(HORIZONTAL);
        } else if (params.getOrientation() == Params.Orientation.VERTICAL) {
            setOrientation(VERTICAL);
        }
    }

    /**
     * Интерфейс для обработки пользовательских значений полей формы
     */
    public abstract static class FormBinder {

        /**
         * Упрощенная функция для
         * {@link #changeLayoutParams(View, int, int, float, Integer)}
         * <p/>
         * Изначально видимость не меняется
         */
        public void changeLayoutParams(View view, int width, int height, float weight) {
            // A null gravity skips the reflective setGravity call, so only size and weight change.
            changeLayoutParams(view, width, height, weight, null);
        }

        /**
         * Контструктор нового {@link LayoutParams}
         */
        public final MarginLayoutParams createLayoutParams(MarginLayoutParams oldParams, int width,
                                                           int height, float weight) {
            // The new params keep the type of the old ones: LinearLayout params keep the weight,
            // while RelativeLayout and plain margin params drop it.
            if (oldParams instanceof LinearLayout.LayoutParams) {
                return new LinearLayout.LayoutParams(width, height, weight);
            } else if (oldParams instanceof RelativeLayout.LayoutParams) {
                return new RelativeLayout.LayoutParams(width, height);
            } else {
                return new MarginLayoutParams(width, height);
            }
        }

        /**
         * Меняет параметры видмежта (размеры, weight, gravity), сохраняя отступы
         */
        public void changeLayoutParams(View view, int width, int height, float weight, Integer gravity) {
            // The view must already have MarginLayoutParams, because the cast and the margin reads
            // assume them. The old margins are copied onto the new params, so only size, weight
            // and gravity change.
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
            int oldLeft = marginLayoutParams.leftMargin;
            int oldTop = marginLayoutParams.topMargin;
            int oldRight = marginLayoutParams.rightMargin;
            int oldBottom = marginLayoutParams.bottomMargin;
            MarginLayoutParams newLayoutParams = createLayoutParams(marginLayoutParams, width, height, weight);
            newLayoutParams.setMargins(oldLeft, oldTop, oldRight, oldBottom);
            view.setLayoutParams(newLayoutParams);

            if (gravity != null) {
                // setGravity is looked up as a public method on the view's runtime class, so any
                // view declaring it, such as TextView or LinearLayout, works; for other views the
                // lookup throws, the error is logged and gravity is left as it was.
                try {
                    Class<?>[] paramTypes = new Class[1];
                    paramTypes[0] = int.class;
                    Method method = view.getClass().
                            getMethod("setGravity", paramTypes);
                    if (method != null) {
                        method.invoke(view, gravity);
                    }
                } catch (NoSuchMethodException e) {
                    Logger.e(e);
                } catch (InvocationTargetException e) {
                    Logger.e(e);
                } catch (IllegalAccessException e) {
                    Logger.e(e);
                }

            }
        }

        /**
         * Если значение пустое, то скрывает view
         *
         * @return - {@code true} - если значение пустое, иначе {@code false}
         */
        public boolean goneIfEmpty(View view, Object sourceValue) {
            // A null value or an empty String hides the view and returns true; any other value,
            // including a non-String object, returns false and leaves the visibility as it was.
            if (sourceValue == null) {
                view.setVisibility(View.GONE);
                return true;
            }
            if (sourceValue instanceof String) {
                int visibility = View.VISIBLE;
                String curString = (String) sourceValue;
                if (TextUtils.isEmpty(curString)) {
                    visibility = View.GONE;
                    view.setVisibility(visibility);
                    return true;
                }
            }
            return false;
        }
    }

}
