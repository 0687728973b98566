/*
 * Tracks UI objects (ones added directly and, after init, fields of a container object marked with
 * runtime annotations) to tell whether any holds user input or whether their state changed since a
 * snapshot. Each object's state goes into a Bundle: EditText text, Checkable checked flag, or a
 * nested bundle from DataStateInterface. validate and hasData pick the test from checkerType: a
 * has-data scan or a deep comparison of savedState with a fresh saveDataState. In modified-data
 * mode the snapshot must be taken after the views hold their starting values.
 */
package ru.raltenor.discounts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Checkable;
import android.widget.EditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;
import ru.raltenor.utils.Logger;

public class DataChecker implements HasDataInterface, DataStateInterface {
    /**
     * Mode values serve both as checkerType and as the argument to validate; any other value makes
     * validate return true.
     */
    public static final int CHECKER_TYPE_MODIFIED_DATA = 1;
    public static final int CHECKER_TYPE_HAS_DATA = 10;

    public Set<Object> checkedObjects = new HashSet<>();
    public List<Field> annotatedFields = new LinkedList<>();
    public Bundle savedState = new Bundle();
    public int checkerType;
    /**
     * Object whose annotated fields are read on every check; null until init is called.
     */
    public Object container;
    public boolean useDataChecker = true;
    public boolean firstStateSaved = false;

    // Deep comparison of two bundles, descending into nested bundles
    public final boolean bundlesEqual(Bundle bundle1, Bundle bundle2) {
        if(bundle1 == null || bundle2 == null) {
            return bundle1 == bundle2;
        }

        if(bundle1.size() != bundle2.size()) {
            return false;
        }

        for(String key1 : bundle1.keySet()) {
            if(!bundle2.containsKey(key1)) {
                return false;
            }
            // A key mapped to null matches only when the other bundle also maps it to null.
            if(bundle1.get(key1) == null || bundle2.get(key1) == null) {
                if(bundle1.get(key1) != bundle2.get(key1)) {
                    return false;
                }
            } else {
                // Bundle does not override equals, so nested bundles are compared by recursing.
                if(bundle1.get(key1) instanceof Bundle && bundle2.get(key1) instanceof Bundle) {
                    if(!bundlesEqual(bundle1.getBundle(key1), bundle2.getBundle(key1))) {
                        return false;
                    }
                } else {
                    if(!bundle1.get(key1).equals(bundle2.get(key1))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public DataChecker() {
        this(CHECKER_TYPE_HAS_DATA);
    }

    public DataChecker(int checkerType) {
        this.checkerType = checkerType;
    }

    public void addField(Object object) {
        // In modified-data mode the object's current value is written into savedState right away,
        // so only later edits count as changes.
        addField(object, checkerType == CHECKER_TYPE_MODIFIED_DATA);
    }

    public void addField(Object object, boolean saveState) {
        if(object != null) {
            checkedObjects.add(object);
            if(saveState) {
                putObjectState(savedState, object, null);
            }
        }
    }

    public final boolean hasFilledValue(Object object) {
        if (object instanceof HasDataInterface) {
            if (((HasDataInterface) object).hasData())
                return true;
        } else if (object instanceof EditText) {
            if (!TextUtils.isEmpty(((EditText) object).getText()))
                return true;
        }
        return false;
    }

    // Without an explicit key the object's hash code is used as the key
    public final void putObjectState(Bundle bundle, Object object, String key) {
        if(object == null) {
            return;
        }
        if(TextUtils.isEmpty(key)) {
            // Objects added without a key get the hex form of their hash code (hash 255 gives
            // "ff"), so keys match between snapshots only while hashCode stays the same.
            key = Integer.toHexString(object.hashCode());
        }

        if(object instanceof DataStateInterface) {
            Bundle stateBundle = ((DataStateInterface) object).saveDataState();
            // Null or empty state bundles are skipped, so such an object leaves no entry in either
            // snapshot.
            if(stateBundle != null && !stateBundle.isEmpty()) {
                bundle.putBundle(key, stateBundle);
            }
        } else if(object instanceof EditText) {
            bundle.putString(key, ((EditText) object).getText().toString());
        } else if(object instanceof Checkable) {
            bundle.putBoolean(key, ((Checkable) object).isChecked());
        }
    }

    public void init(Object container) {
        init(container, false);
    }

    // Collects fields marked with DataCheckerField when the container class is marked with DataCheckerContainer
    public void init(Object container, boolean saveState) {
        this.container = container;
        Class<?> containerClass = container.getClass();
        // Only fields declared on the container's own class are scanned, not those of its
        // superclasses.
        if (containerClass != null && containerClass.isAnnotationPresent(DataCheckerContainer.class)) {
            Field[] fields = containerClass.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(DataCheckerField.class)) {
                    // Lets private annotated fields be read through field.get.
                    field.setAccessible(true);
                    annotatedFields.add(field);
                }
            }
        }
        // Snapshot is taken here only in modified-data mode.
        if(saveState && checkerType == CHECKER_TYPE_MODIFIED_DATA) {
            saveState();
        }
    }

    public void saveFirstState() {
        if(!firstStateSaved) {
            firstStateSaved = true;
            // Later calls do nothing, keeping the first snapshot as the baseline.
            saveState();
        }
    }

    public void saveState() {
        savedState = saveDataState();
    }

    public void clear() {
        checkedObjects.clear();
        annotatedFields.clear();
        // container and firstStateSaved stay as they are, so saveFirstState will not take a new
        // snapshot after clear.
        savedState = new Bundle();
    }

    public void remove(Object object) {
        checkedObjects.remove(object);
    }

    public boolean isUseDataChecker() {
        return useDataChecker;
    }

    public void setUseDataChecker(boolean useDataChecker) {
        this.useDataChecker = useDataChecker;
    }

    /**
     * True means the check passes: nothing is filled, nothing changed, or checking is turned off.
     */
    public boolean validate(int checkType) {
        if(useDataChecker) {
            if(checkType == CHECKER_TYPE_HAS_DATA) {
                for (Object object : checkedObjects) {
                    if (object == null) {
                        continue;
                    }
                    if (hasFilledValue(object)) {
                        return false;
                    }
                }
                for (Field field : annotatedFields) {
                    try {
                        // The field is read at check time, so a view assigned after init is still
                        // seen.
                        Object object = field.get(container);
                        if (object == null) {
                            continue;
                        }
                        if (hasFilledValue(object)) {
                            return false;
                        }
                    } catch (IllegalAccessException e) {
                        Logger.e(e);
                    }
                }
            } else if(checkType == CHECKER_TYPE_MODIFIED_DATA) {
                // If savedState holds "ff" -> "a" and the EditText now reads "ab", the values
                // differ and this returns false.
                return bundlesEqual(savedState, saveDataState());
            }
        }
        return true;
    }

    @Override
    public boolean hasData() {
        // Inverts validate, so it is true when something is filled or the state differs from the
        // snapshot.
        return !validate(checkerType);
    }

    @Override
    public Bundle saveDataState() {
        Bundle bundle = new Bundle();

        for (Object object : checkedObjects) {
           putObjectState(bundle, object, null);
        }

        for (Field field : annotatedFields) {
            try {
                Object object = field.get(container);
                // Annotated fields are keyed "ClassName.fieldName", distinct from the hex keys
                // used for added objects.
                putObjectState(bundle, object, field.getDeclaringClass().getSimpleName() + "." + field.getName());
            } catch (IllegalAccessException e) {
                Logger.e(e);
            }
        }

        return bundle;
    }

    /**
     * Runtime retention lets isAnnotationPresent find these marks during init.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DataCheckerField {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface DataCheckerContainer {
    }
}
