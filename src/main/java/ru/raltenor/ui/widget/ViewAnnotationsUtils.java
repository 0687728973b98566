/*
 * Reflection helpers behind annotation-driven views. @ContentView on a class names the layout to
 * inflate, @ViewMember on a field names the view id to bind, and @Saved on a field marks it for
 * storage in a Bundle keyed by the field name. Callers pass a GetterAnnotatedFields so the field
 * list can be computed once and cached, as BaseWidget does. Simple types are stored directly,
 * while OBJECT fields travel as Gson JSON strings parsed back into the field's declared type.
 */
package ru.raltenor.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import ru.raltenor.utils.project.ParserUtils;

public class ViewAnnotationsUtils
{
    public enum SavedType
    {
        STRING,
        INTEGER,
        LONG,
        DOUBLE,
        OBJECT,
        BOOLEAN
    }

    public interface GetterAnnotatedFields
    {
        Field[] getAnnotatedFields();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Saved
    {
        @NameType
        SavedType fieldType();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface ResourceId
    {
    }

    /**
     * NameType and ResourceId are markers placed on annotation members, which Java models as
     * methods; nothing here reads them.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface NameType
    {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ContentView
    {
        @ResourceId
        int resourceId();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ViewMember
    {
        @ResourceId
        int resourceId();
    }

    public static void initLayout(Object initialObject)
    {
        Class<?> objectClass = initialObject.getClass();

        ContentView contentView = objectClass.getAnnotation(ContentView.class);

        if (null != contentView)
        {
            if (initialObject instanceof Activity)
            {
                ((Activity) initialObject).setContentView(contentView.resourceId());
            } else if (initialObject instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup) initialObject;
                View.inflate(group.getContext(), contentView.resourceId(), group);
            } else
            {
                String name = initialObject == null ? String.valueOf(initialObject) : initialObject
                        .getClass().getSimpleName().toString();
                throw new IllegalArgumentException("The initialObject must be Activity or ViewGroup. InitialObject=" + name);
            }
        }

    }

    public static void initViewMember(GetterAnnotatedFields annotatedFieldsGetter, Object initialObject)
    {
        ViewMember viewMember;

        Field[] annotatedFields = annotatedFieldsGetter.getAnnotatedFields();

        if (initialObject instanceof Activity)
        {
            Activity activity = (Activity) initialObject;

            for (Field field : annotatedFields)
            {
                viewMember = field.getAnnotation(ViewMember.class);
                if (viewMember != null)
                {
                    field.setAccessible(true);
                    try
                    {
                        field.set(activity, activity.findViewById(viewMember.resourceId()));
                    } catch (Exception e)
                    {
                    }
                }
            }
        } else if (initialObject instanceof View)
        {

            View view = (View) initialObject;

            for (Field field : annotatedFields)
            {
                viewMember = field.getAnnotation(ViewMember.class);
                if (viewMember != null)
                {
                    field.setAccessible(true);
                    try
                    {
                        field.set(view, view.findViewById(viewMember.resourceId()));
                    } catch (Exception e)
                    {
                    }
                }

            }
        } else
        {
            String name = "null";
            try
            {
                name = initialObject.getClass().getSimpleName().toString();
            } catch (Exception e)
            {
            }
            throw new IllegalArgumentException("The initialObject must be Activity or View. InitialObject=" + name);
        }

    }

    /**
     * A missing key reads as null: a reference field such as Integer becomes null, while setting
     * null on a primitive int throws and leaves its current value. Each field fails on its own, so
     * one bad field does not stop the rest.
     */
    public static void readFieldsValuesFromBundle(Bundle bundle, GetterAnnotatedFields annotatedFieldsGetter, Object targetObject)
    {
        Field[] annotatedFields = annotatedFieldsGetter.getAnnotatedFields();

        for (Field field : annotatedFields)
        {

            Saved saved = field.getAnnotation(Saved.class);

            if (saved != null)
            {
                try
                {
                    Object value = bundle.get(field.getName());

                    field.setAccessible(true);

                    switch (saved.fieldType())
                    {
                        case DOUBLE:
                        case INTEGER:
                        case LONG:
                        case STRING:
                        case BOOLEAN:
                            field.set(targetObject, value);
                            break;
                        case OBJECT:
                            // OBJECT values were stored as JSON strings, so they are decoded into
                            // the field's declared type.
                            field.set(targetObject, ParserUtils.newGson().fromJson((String) value, field.getType()));
                            break;
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null values are skipped, leaving no key. Casts follow the declared SavedType: an int field
     * marked LONG boxes to Integer, the Long cast throws, and that key is omitted while the other
     * fields continue.
     */
    public static void writeFieldsValuesToBundle(Bundle bundle, GetterAnnotatedFields annotatedFieldsGetter, Object targetObject)
    {
        Field[] annotatedFields = annotatedFieldsGetter.getAnnotatedFields();
        for (Field field : annotatedFields)
        {

            Saved saved = field.getAnnotation(Saved.class);

            if (saved != null)
            {
                try
                {
                    field.setAccessible(true);
                    Object value = field.get(targetObject);
                    if (value != null)
                    {
                        switch (saved.fieldType())
                        {
                            case INTEGER:
                                bundle.putInt(field.getName(), (Integer) value);
                                break;
                            case LONG:
                                bundle.putLong(field.getName(), (Long) value);
                                break;
                            case DOUBLE:
                                bundle.putDouble(field.getName(), (Double) value);
                                break;
                            case STRING:
                                bundle.putString(field.getName(), (String) value);
                                break;
                            case OBJECT:
                                bundle.putString(field.getName(), ParserUtils.newGson().toJson(value));
                                break;
                            case BOOLEAN:
                                bundle.putBoolean(field.getName(), (Boolean)value);
                                break;
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
