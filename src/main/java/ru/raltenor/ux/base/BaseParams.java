/*
 * Copies the public instance fields of a subclass into an Android Bundle and back by reflection.
 * toBundle walks getFields through buildBundle and putField, fromBundle walks the same fields
 * through restoreFields, and each value sits under a key made of the declaring class and field
 * name. Primitives, strings and parcelables are stored natively, while lists and other objects
 * become JSON through one static Gson. A list also stores its element class name under a companion
 * key.
 */
package ru.raltenor.ux.base;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils;

public class BaseParams implements HasDataInterface, DataStateInterface {

    public static final String EXTRA_EXTRA_PARAMS = "extra_params";

    public static final Class<String> STRING_CLASS = String.class;
    public static final Class<Parcelable> PARCELABLE_CLASS = Parcelable.class;
    public static final Class<Object> OBJECT_CLASS = Object.class;
    public static final Class<?> LIST_CLASS = List.class;

    public static Gson gson;

    public transient DataChecker dataChecker;

    /**
     * Needs a public no-argument constructor on clazz; any reflective or parsing failure comes
     * back wrapped in a RuntimeException.
     */
    public static <T extends BaseParams> T fromBundle(Bundle bundle, Class<? extends T> clazz) {
        try {
            BaseParams params = clazz.newInstance();
            params.fromBundle(bundle);
            return (T) params;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isSerializableField(Field field) {
        // Static, final and transient fields are skipped, so dataChecker is never serialized.
        return (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT)) == 0;
    }

    @Override
    public boolean hasData() {
        return getDataChecker().hasData();
    }

    public void commitState() {
        getDataChecker().saveState();
    }

    @Override
    public Bundle saveDataState() {
        return toBundle();
    }

    /**
     * getFields returns only public fields, inherited ones included, so non-public state is
     * neither restored here nor written by toBundle.
     */
    public void fromBundle(Bundle bundle) {
        Field[] fields = this.getClass().getFields();
        try {
            restoreFields(bundle, fields);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Bundle toBundle() {

        try {
            Field[] fields = this.getClass().getFields();
            return buildBundle(fields);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Qualifying with the declaring class keeps a subclass field apart from a hidden parent field
     * of the same name; for example, field count declared in a.b.Item gives a.b.Item.count.
     */
    @NonNull
    public final String getFieldKey(Field field) {
        return field.getDeclaringClass().getCanonicalName() + "." + field.getName();
    }

    /**
     * For example, a.b.Item.items becomes a.b.Item.items.type; putField writes this key and
     * restoreFields reads it.
     */
    @NonNull
    public final String getTypeKey(String fieldKey) {
        return fieldKey + ".type";
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    public final void restoreFields(Bundle bundle, Field[] fields) throws IllegalAccessException, ClassNotFoundException {
        for (Field field : fields) {
            if (isSerializableField(field)) {

                String fieldKey = getFieldKey(field);

                // A missing key leaves the field at its current value, so defaults set by the
                // subclass survive a partial bundle.
                Object value = bundle.get(fieldKey);
                if (value == null) {
                    continue;
                }

                Class<?> fieldType = field.getType();

                // Only int, long, double, boolean, String and Parcelable are stored as native
                // Bundle values; Field.set unboxes the stored wrapper into a primitive field.
                if (int.class.isAssignableFrom(fieldType) ||
                        Integer.TYPE.isAssignableFrom(fieldType) ||
                        long.class.isAssignableFrom(fieldType) ||
                        Long.TYPE.isAssignableFrom(fieldType) ||
                        double.class.isAssignableFrom(fieldType) ||
                        Double.TYPE.isAssignableFrom(fieldType) ||
                        boolean.class.isAssignableFrom(fieldType) ||
                        Boolean.TYPE.isAssignableFrom(fieldType) ||
                        STRING_CLASS.isAssignableFrom(fieldType) ||
                        PARCELABLE_CLASS.isAssignableFrom(fieldType)) {

                    field.set(this, value);

                } else if (LIST_CLASS.isAssignableFrom(fieldType)) {

                    // This is the element class name that putField wrote; without it Class.forName
                    // fails and fromBundle rethrows. Gson needs the full ArrayList-of-element type
                    // to build elements of that class.
                    String listElementClassName = (String) bundle.get(getTypeKey(fieldKey));
                    Class<?> listElementClass = Class.forName(listElementClassName);

                    Type type = new ListParameterizedType(listElementClass);
                    field.set(this, getGson().fromJson((String) value, type));

                } else if (OBJECT_CLASS.isAssignableFrom(fieldType)) {

                    // Any other reference type, boxed Integer or Long fields included, was written
                    // as JSON and is parsed back into the declared type.
                    field.set(this, getGson().fromJson((String) value, fieldType));

                } else {
                    // Reached by primitives such as float, short, byte or char, which are not
                    // Object subtypes.
                    throw new RuntimeException("Unsupported type to serialization: " + fieldType.getCanonicalName());
                }
            }
        }
    }

    public final Bundle buildBundle(Field[] fields) throws IllegalAccessException {
        Bundle bundle = new Bundle();
        for (Field field : fields) {
            if (isSerializableField(field)) {
                putField(bundle, field);
            }
        }
        return bundle;
    }

    public final void putField(Bundle bundle, Field field) throws IllegalAccessException {
        // A null reference writes no key, so restoring leaves the field untouched rather than
        // setting it to null.
        Object value = field.get(this);
        if (value == null) {
            return;
        }

        Class<?> fieldType = field.getType();

        String fieldKey = getFieldKey(field);

        // Order matters: String and Parcelable are tested before List and Object, so they never go
        // through JSON, while boxed wrapper fields miss these primitive tests and end in the JSON
        // branch.
        if (int.class.isAssignableFrom(fieldType) || Integer.TYPE.isAssignableFrom(fieldType)) {
            bundle.putInt(fieldKey, (Integer) value);

        } else if (long.class.isAssignableFrom(fieldType) || Long.TYPE.isAssignableFrom(fieldType)) {
            bundle.putLong(fieldKey, (Long) value);

        } else if (double.class.isAssignableFrom(fieldType) || Double.TYPE.isAssignableFrom(fieldType)) {
            bundle.putDouble(fieldKey, (Double) value);

        } else if (boolean.class.isAssignableFrom(fieldType) || Boolean.TYPE.isAssignableFrom(fieldType)) {
            bundle.putBoolean(fieldKey, (Boolean) value);

        } else if (STRING_CLASS.isAssignableFrom(fieldType)) {
            bundle.putString(fieldKey, (String) value);

        } else if (PARCELABLE_CLASS.isAssignableFrom(fieldType)) {
            bundle.putParcelable(fieldKey, (Parcelable) value);

        } else if (LIST_CLASS.isAssignableFrom(fieldType)) {

            bundle.putString(fieldKey, getGson().toJson(value));

            //Сохраним тип
            ParameterizedType pt = (ParameterizedType) field.getGenericType();
            // The field must be declared with a plain class argument, such as List<Item>; a raw
            // List, a wildcard or a nested generic argument makes a cast throw, and toBundle
            // rethrows it.
            Class<?> listElementClass = (Class<?>) pt.getActualTypeArguments()[0];

            // The binary name is stored so that Class.forName can resolve nested classes too.
            bundle.putString(getTypeKey(fieldKey), listElementClass.getName());

        } else if (OBJECT_CLASS.isAssignableFrom(fieldType)) {
            bundle.putString(fieldKey, getGson().toJson(value));

        } else {
            throw new RuntimeException("Unsupported type to serialization: " + fieldType.getCanonicalName());
        }
    }

    /**
     * Created on first use and bound to this instance through init before hasData or commitState
     * use it.
     */
    public final DataChecker getDataChecker() {
        if (dataChecker == null) {
            dataChecker = new DataChecker();
            dataChecker.init(this);
        }

        return dataChecker;
    }

    @Override
    public String toString() {
        // Uses a fresh Gson from ParserUtils rather than the shared instance.
        return ParserUtils.newGson().toJson(BaseParams.this);
    }

    /**
     * Describes an ArrayList of one element type with no owner, which is all Gson needs to choose
     * the list and element adapters in restoreFields.
     */
    public static class ListParameterizedType implements ParameterizedType {
        public final Type elementType;

        public ListParameterizedType(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }
    }
}
