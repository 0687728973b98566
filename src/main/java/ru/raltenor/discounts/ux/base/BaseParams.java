package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ru.raltenor.discounts.ui.DataChecker;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Базовый класс для параметров.
 * При помещени объекта, наследованного от данного класса,
 * в {@link android.os.Bundle} или удалении из него
 * следует реализоввать общий функционал автоматическим образом
 * посредством рефлексии, а не вручную.
 */
public class BaseParams implements HasDataInterface, DataStateInterface {

    public static Gson gson;
    public static final Class<String> STRING_CLASS = String.class;
    public static final Class<Parcelable> PARCELABLE_CLASS = Parcelable.class;
    public static final Class<Object> OBJECT_CLASS = Object.class;

    /**
     * Допустимые поля для сохранения только нестатические и не final
     * @param field поле класса
     */
    public static boolean isPersistedField(Field field) {
        int modifiers = field.getModifiers();
        // A field is persisted only when it is neither static, final nor transient, so constants,
        // the shared Gson and dataChecker never go into the bundle.
        return (modifiers & (Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT)) == 0;
    }

    public transient DataChecker dataChecker;

    public final void readField(Field field, Object value) throws IllegalAccessException {
        if (value == null) {
            return;
        }
        Class<?> fieldType = field.getType();
        // Each primitive check names the same class twice, since int.class and Integer.TYPE are
        // one object, and a primitive type is assignable only from itself. Boxed Integer, Long,
        // Double and Boolean fields therefore fall through to the JSON branch.
        if (int.class.isAssignableFrom(fieldType) || Integer.TYPE.isAssignableFrom(fieldType)
                || long.class.isAssignableFrom(fieldType) || Long.TYPE.isAssignableFrom(fieldType)
                || double.class.isAssignableFrom(fieldType) || Double.TYPE.isAssignableFrom(fieldType)
                || boolean.class.isAssignableFrom(fieldType) || Boolean.TYPE.isAssignableFrom(fieldType)
                || STRING_CLASS.isAssignableFrom(fieldType) || PARCELABLE_CLASS.isAssignableFrom(fieldType)) { // поля, для которых класс совпадает
            field.set(this, value);
        }
        else if (OBJECT_CLASS.isAssignableFrom(fieldType)) { // для всех остальных значений пытаемся импортировать из строки
            // Any other object type is expected to arrive as a JSON string written by writeField.
            // A value that is not a String fails the cast with ClassCastException.
            field.set(this, getGson().fromJson((String) value, fieldType));
        }
        else {
            // Unreachable for reference types, because every one is assignable to Object. Only a
            // primitive such as float, char, short or byte lands here.
            throw new RuntimeException("Unsupported type to serialization: " + fieldType.getCanonicalName());
        }
    }

    public final void readFields(Bundle bundle, Field[] fields) throws IllegalAccessException {
        for (Field field : fields) {
            if (isPersistedField(field)) {
                // A key missing from the bundle yields null, which readField skips, so the field
                // keeps its default value.
                readField(field, bundle.get(getFieldKey(field)));
            }
        }
    }

    public void commitState() {
        getDataChecker().saveState();
    }

    public void fromBundle(Bundle bundle) {
        // getFields returns public fields only, inherited ones included, so non-public state is
        // neither read nor written.
        Field[] fields = getClass().getFields();
        try {
            readFields(bundle, fields);
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public boolean hasData() {
        return getDataChecker().hasData();
    }

    @Override
    public Bundle saveDataState() {
        return toBundle();
    }

    /**
     * Возвращает контекстно зависимый ключ поля.
     * @param field поля класса
     * @return ключ поля
     */
    public final String getFieldKey(Field field) {
        // The key is qualified by the declaring class, so a field hidden by a subclass field with
        // the same name gets its own key. For example, field id declared in a.B gives "a.B.id".
        return field.getDeclaringClass().getCanonicalName() + "." + field.getName();
    }

    /**
     * Получение объекта, который реализует проверки данных объекта на наличие заданий
     */
    public final DataChecker getDataChecker() {
        // The DataChecker is created lazily because the field is transient and null after
        // construction or Gson parsing.
        if (dataChecker == null) {
            dataChecker = new DataChecker();
            dataChecker.init(this);
        }
        return dataChecker;
    }

    /**
     * Возвращает существующий Json конвецтор.
     * @return json-конвертер
     */
    public final Gson getGson() {
        // The Gson instance is shared by all params objects, and the first call creates it.
        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson;
    }

    @Override
    public String toString() {
        // A fresh Gson is used here instead of the shared one, so the output reflects only
        // ParserUtils.newGson settings.
        return ParserUtils.newGson().toJson(this);
    }

    public static <T extends BaseParams> T fromBundle(Bundle bundle, Class<? extends T> clazz) {
        try {
            // The class needs an accessible no-argument constructor, otherwise the call fails and
            // the failure is rethrown as a RuntimeException.
            T params = clazz.newInstance();
            params.fromBundle(bundle);
            return params;
        }
        catch (Exception exception) {
           throw new RuntimeException(exception);
        }
    }

    /**
     * Записываем значение поля в бандл
     * @param bundle бандл для записи
     * @param field записываемое поле
     * @throws IllegalAccessException
     */
    public final void writeField(Bundle bundle, Field field) throws IllegalAccessException {
        Object value = field.get(this);
        // A null field writes no key, and on reading that leaves the field at its default.
        if (value == null) {
            return;
        }
        Class<?> fieldType = field.getType();
        String fieldKey = getFieldKey(field);
        if (int.class.isAssignableFrom(fieldType) || Integer.TYPE.isAssignableFrom(fieldType)) {
            // Only a primitive int field reaches here, boxed by field.get, so the unboxing cast
            // cannot meet null.
            bundle.putInt(fieldKey, (int)(Integer) value);
        }
        else if (long.class.isAssignableFrom(fieldType) || Long.TYPE.isAssignableFrom(fieldType)) {
            bundle.putLong(fieldKey, (long)(Long) value);
        }
        else if (double.class.isAssignableFrom(fieldType) || Double.TYPE.isAssignableFrom(fieldType)) {
            bundle.putDouble(fieldKey, (double)(Double) value);
        }
        else if (boolean.class.isAssignableFrom(fieldType) || Boolean.TYPE.isAssignableFrom(fieldType)) {
            bundle.putBoolean(fieldKey, (boolean)(Boolean) value);
        }
        else if (STRING_CLASS.isAssignableFrom(fieldType)) {
            bundle.putString(fieldKey, (String) value);
        }
        else if (PARCELABLE_CLASS.isAssignableFrom(fieldType)) {
            bundle.putParcelable(fieldKey, (Parcelable) value);
        }
        else if (OBJECT_CLASS.isAssignableFrom(fieldType)) {
            // A boxed Integer, a List and similar types are stored as JSON strings, and readField
            // parses them back with the field's declared type.
            bundle.putString(fieldKey, getGson().toJson(value));
        }
        else {
            throw new RuntimeException("Unsupported type to serialization: " + fieldType.getCanonicalName());
        }
    }

    public final Bundle writeFields(Field[] fields) throws IllegalAccessException {
        Bundle bundle = new Bundle();
        for (Field field : fields) {
            if (isPersistedField(field)) {
                writeField(bundle, field);
            }
        }
        return bundle;
    }

    /**
     * Сохраняем публичные поля объекта в новый {@link Bundle}
     */
    public Bundle toBundle() {
        Field[] fields = getClass().getFields();
        try {
            return writeFields(fields);
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
