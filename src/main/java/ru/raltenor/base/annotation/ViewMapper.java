/*
 * Fills fields marked with InjectView by looking up their resource ids in a View or Activity. It
 * can also set those fields back to null, or save and restore their widget state in a Bundle. The
 * lazy field list of the base class is shared, so map, deleteViews, saveState and restoreState all
 * work on the fields of the target's whole class hierarchy, and reset drops that list. The static
 * map builds a one-off mapper, injects the views, then resets it. State is keyed by field name, so
 * saving and restoring must use objects with the same field names.
 */
package ru.raltenor.base.annotation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import ru.raltenor.utils.Logger;

public class ViewMapper extends AnnotationHandler {

    public static final String TAG = ViewMapper.class.getCanonicalName()
            .toString();

    public final static String BUNDLE_PREFIX = "VIEW_BUNDLE_";

    public ViewMapper(Object target) {
        super(target, InjectView.class);
    }

    /**
     * Only View and Activity roots are searched. Any other root gives null, which assignView
     * ignores, so the field keeps its value.
     */
    public static View findView(Object target, int resourceId) {
        if (target instanceof View) {
            return ((View) target).findViewById(resourceId);
        } else if (target instanceof Activity) {
            return ((Activity) target).findViewById(resourceId);
        }
        return null;
    }

    public static ContentView contentView(Class clazz) {
        if (clazz == null) {
            return null;
        }
        if (clazz.isAnnotationPresent(ContentView.class)) {
            ContentView cvAnnotation = (ContentView) clazz
                    .getAnnotation(ContentView.class);
            return cvAnnotation;
        }
        return null;
    }

    public static ContentView contentViewLayoutResourceId(Class clazz) {
        return contentView(clazz);
    }

    public static void injectField(Field field, Object target, Object lookRoot) {
        // Lets callers pass any field; a field without the annotation is left untouched.
        if (!field.isAnnotationPresent(InjectView.class)) {
            return;
        }
        // Allows private fields to be written through reflection.
        field.setAccessible(true);
        InjectView viewAnnotation = field.getAnnotation(InjectView.class);
        try {
            int resourceId = viewAnnotation.resourceId();
            View view = findView(lookRoot, resourceId);
            assignView(field, target, view);
        } catch (IllegalAccessException  e) {
            Logger.e(e);
        }

    }

    public static void assignView(Field field, Object target, View view)
            throws IllegalAccessException {
        // A view that was not found leaves the field's current value in place instead of
        // overwriting it with null.
        if (view == null) {
            return;
        }
        field.set(target, view);
    }

    /**
     * Injects the views found in {@code lookRoot} into the {@link InjectView}
     * fields of {@code context}.
     *
     * @param context object whose annotated fields are filled
     * @param lookRoot view or activity to search the views in
     */
    public static void map(Object context, Object lookRoot) {
        ViewMapper inject = new ViewMapper(context);
        inject.map(lookRoot);
        // The one-off mapper drops its cached field list as soon as the injection is done.
        inject.reset();
    }

    public void recycle() {
        deleteViews();
        reset();
    }

    public void reset() {
        clear();
    }

    public void deleteViews() {
        // isEmpty starts the lazy scan, so this still works after a reset has dropped the list.
        if (isEmpty()) {
            return;
        }
        for (Field field : getAnnotationFields()) {
            if (!field.isAnnotationPresent(InjectView.class)) {
                continue;
            }
            field.setAccessible(true);
            try {
                field.set(getObjectWithAnnotation(), null);// null to delete
                                                           // reference
            } catch (IllegalAccessException e1) {
                Logger.e(e1);
            }
        }
    }

    public ContentView contentViewLayoutResourceId() {
        Class clazz = getObjectWithAnnotation().getClass();
        // search for local annotation
        ContentView contentView = contentView(clazz);
        // if we hasn't annotation in current class we should check for parent
        if (contentView == null || contentView.layoutResourceId() <= 0) {
            // Only the direct superclass is checked. A layout id of 0 or less counts as unset, so
            // a class annotated with layoutResourceId 0 falls back to its parent's annotation, or
            // to null if the parent has none.
            contentView = contentView(clazz.getSuperclass());
        }
        return contentView;
    }

    public void map(Object lookRoot) {
        if (isEmpty())
            return;
        // injectField checks the annotation again, although every collected field already carries
        // it.
        for (Field field : getAnnotationFields()) {
            field.setAccessible(true);
            injectField(field, getObjectWithAnnotation(), lookRoot);
        }
    }

    public void saveState(Bundle state) {
        if (state == null || isEmpty())
            return;

        for (Field field : getAnnotationFields()) {
            if (!field.isAnnotationPresent(InjectView.class)) {
                continue;
            }
            field.setAccessible(true);
            InjectView annotation = field.getAnnotation(InjectView.class);
            // Only fields with saveState set to true are written; all the others are skipped.
            if (annotation.saveState()) {
                saveFieldState(field, state);
            }
        }
    }

    public void restoreState(Bundle state) {
        if (state == null || isEmpty())
            return;

        for (Field field : getAnnotationFields()) {
            if (!field.isAnnotationPresent(InjectView.class)) {
                continue;
            }
            field.setAccessible(true);
            InjectView annotation = field.getAnnotation(InjectView.class);
            if (annotation.saveState()) {
                restoreFieldState(field, state);
            }
        }
    }

    public final void saveFieldState(Field field, Bundle bundle) {
        try {
            View value = (View) field.get(getObjectWithAnnotation());

            // Text widgets store their text as a string and a ListView stores its instance state
            // as a Parcelable. Other view types and null fields write nothing.
            if (value instanceof TextView) {
                TextView tv = (TextView) value;
                // A field named tvName is stored under VIEW_BUNDLE_tvName, and restoreFieldState
                // builds the same key to read it back.
                bundle.putString(BUNDLE_PREFIX + field.getName().toString(), tv
                        .getText().toString());
            } else if(value instanceof EditText) {
                EditText et = (EditText) value;
                bundle.putString(BUNDLE_PREFIX + field.getName().toString(), et
                        .getText().toString());
            } else if(value instanceof ListView) {
                ListView lv = (ListView) value;
                bundle.putParcelable(BUNDLE_PREFIX + field.getName(), lv
                        .onSaveInstanceState());
            }
        } catch (IllegalAccessException e) {
            Logger.e(e);
        }
    }

    public final void restoreFieldState(Field field, Bundle bundle) {
        try {
            View value = (View) field.get(getObjectWithAnnotation());

            if (value instanceof TextView) {
                TextView tv = (TextView) value;
                String key = BUNDLE_PREFIX + field.getName().toString();
                // The text is restored only when the key exists, so a Bundle without this field's
                // entry leaves the widget's current text unchanged.
                if (bundle.containsKey(key)) {
                    tv.setText(bundle.getString(key));
                }
            } else if(value instanceof EditText) {
                EditText et = (EditText) value;
                String key = BUNDLE_PREFIX + field.getName().toString();
                if (bundle.containsKey(key)) {
                    et.setText(bundle.getString(key));
                }
            } else if(value instanceof ListView) {
                ListView lv = (ListView) value;
                String key = BUNDLE_PREFIX + field.getName().toString();
                if (bundle.containsKey(key)) {
                    // The saved Parcelable is handed back to the ListView, which restores its own
                    // state from it.
                    lv.onRestoreInstanceState(bundle.getParcelable(key));
                }
            }
        } catch (IllegalAccessException e) {
            Logger.e(e);
        }
    }
}
