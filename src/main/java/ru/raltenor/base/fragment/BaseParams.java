/*
 * Base class for parameter objects that copy their own public fields to and from a Bundle through
 * reflection. Each public field that is neither static nor final, inherited ones included, is
 * keyed by its declaring class's canonical name plus the field name; for example, field count in
 * a.b.Params gives a.b.Params.count. Primitives, strings and Parcelables are stored directly. Any
 * other object is written as Gson JSON, with its runtime class name under a sibling .type key that
 * fromBundle uses to restore the concrete subtype. Every failure is rethrown as a
 * RuntimeException.
 */
package ru.raltenor.base.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ru.raltenor.utils.ParserUtils;

public class BaseParams {

    public static final Class<String> STRING_CLASS = String.class;
    public static final Class<Parcelable> PARCELABLE_CLASS = Parcelable.class;
    public static final Class<Object> OBJECT_CLASS = Object.class;

    public static boolean isSerializable(Field f) {
        // Static or final fields are skipped, which is why the public class constants here are
        // never serialized.
        return (f.getModifiers() & (Modifier.FINAL | Modifier.STATIC)) == 0;
    }

    public final String typeKey(String origin) {
        return origin + ".type";
    }


    public void fromBundle(Bundle bundle) {
        Field[] fields = getClass().getFields();
        try {
            Gson gson = null;
            for (Field f : fields) {
                if (!isSerializable(f)) continue;
                Class<?> cls = f.getType();
                String key = f.getDeclaringClass().getCanonicalName() + "." + f.getName();
                Object value = bundle.get(key);
                // A missing key leaves the field at its initialised value.
                if (value == null) continue;

                // Values that toBundle stored directly come back as they are and are assigned
                // without conversion.
                if (int.class.isAssignableFrom(cls) || int.class.isAssignableFrom(cls)
                        || long.class.isAssignableFrom(cls) || long.class.isAssignableFrom(cls)
                        || double.class.isAssignableFrom(cls) || double.class.isAssignableFrom(cls)
                        || float.class.isAssignableFrom(cls)
                        || boolean.class.isAssignableFrom(cls) || boolean.class.isAssignableFrom(cls)
                        || STRING_CLASS.isAssignableFrom(cls)
                        || PARCELABLE_CLASS.isAssignableFrom(cls)) {
                    f.set(this, value);
                } else if (OBJECT_CLASS.isAssignableFrom(cls)) {
                    if (gson == null) {
                        gson = ParserUtils.newGson();
                    }
                    // For interface-typed fields the stored class name is not read, and the
                    // declared generic type is handed to Gson instead.
                    if (cls.isInterface()) {
                        value = gson.fromJson((String) value, f.getGenericType());
                    } else {
                        Class<?> valueClass;
                        try {
                            String className = (String) bundle.get(typeKey(key));
                            valueClass = Class.forName(className);
                            value = gson.fromJson((String) value, valueClass);
                        } catch (ClassNotFoundException e) {
                            value = gson.fromJson((String) value, cls);
                        }
                    }
                    f.set(this, value);
                } else {
                    throw new RuntimeException("Unsupported type to serialization: " + cls.getCanonicalName());
                }
            }
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();
        Field[] fields = getClass().getFields();

        try {
            Gson gson = null;

            for (Field f : fields) {
                if (!isSerializable(f)) continue;
                Class<?> cls = f.getType();
                String key = f.getDeclaringClass().getCanonicalName() + "." + f.getName();
                Object value = f.get(this);
                if (value == null) continue;
                // Only primitive fields match these checks. A boxed Integer field fails
                // int.class.isAssignableFrom and is stored as JSON by the Object branch instead.
                if (int.class.isAssignableFrom(cls) || int.class.isAssignableFrom(cls)) {
                    result.putInt(key, (Integer) value);
                } else if (long.class.isAssignableFrom(cls) || long.class.isAssignableFrom(cls)) {
                    result.putLong(key, (Long) value);
                } else if (double.class.isAssignableFrom(cls) || double.class.isAssignableFrom(cls)) {
                    result.putDouble(key, (Double) value);
                } else if (float.class.isAssignableFrom(cls) || float.class.isAssignableFrom(cls)) {
                    result.putFloat(key, (Float) value);
                } else if (boolean.class.isAssignableFrom(cls) || boolean.class.isAssignableFrom(cls)) {
                    result.putBoolean(key, (Boolean) value);
                } else if (STRING_CLASS.isAssignableFrom(cls)) {
                    result.putString(key, (String) value);
                } else if (PARCELABLE_CLASS.isAssignableFrom(cls)) {
                    result.putParcelable(key, (Parcelable) value);
                } else if (OBJECT_CLASS.isAssignableFrom(cls)) {
                    if (gson == null) {
                        gson = ParserUtils.newGson();
                    }
                    result.putString(key, gson.toJson(value));
                    // Records the runtime class so that a subclass value held in a supertype field
                    // comes back as that subclass.
                    result.putString(typeKey(key), value.getClass().getName());
                } else {
                    throw new RuntimeException("Unsupported type to serialization: " + cls.getCanonicalName());
                }
            }

        } catch (Exception err) {
            throw new RuntimeException(err);
        }


        return result;
    }

    @Override
    public String toString() {
        Gson gson = ParserUtils.newGson();
        return gson.toJson(this);
    }


    /**
     * The class needs a public no-argument constructor, since the instance is created reflectively
     * before its fields are filled from the bundle.
     */
    public static <T extends BaseParams> T fromBundle(Bundle bundle, Class<? extends T> cls) {
        try {
            T result = cls.newInstance();
            result.fromBundle(bundle);
            return result;
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }
}
