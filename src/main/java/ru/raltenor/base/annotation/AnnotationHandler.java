/*
 * Collects, by reflection, the fields of a target's class and all its superclasses that carry one
 * annotation. getAnnotationFields scans on first use and keeps the list. clear drops it, so the
 * next call scans again.
 */
package ru.raltenor.base.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AnnotationHandler {

    public final Class<? extends Annotation> annotationClass;
    public final Object target;
    public List<Field> annotatedFields = null;

    public AnnotationHandler(Object target, Class<? extends Annotation> annotationClass) {
        this.target = target;
        this.annotationClass = annotationClass;
    }

    public final void scanHierarchy(Class clazz) {
        scanClass(clazz);
        if (clazz.getSuperclass() != null) {
            scanHierarchy(clazz.getSuperclass());
        }
    }

    public final void scanClass(Class clazz) {
        if(clazz == null)
            return;
        Field[] fields = clazz.getDeclaredFields();
        if (fields == null || fields.length <= 0) {
            return;
        }
        for (Field field : fields) {
            if (field.isAnnotationPresent(annotationClass)) {
                // Subclass fields come first, because scanHierarchy visits a class before walking
                // up toward Object.
                annotatedFields.add(field);
            }
        }
    }

    public void clear() {
        // The list is null before the first getAnnotationFields call and after a clear, so clear
        // needs a list that has already been scanned.
        annotatedFields.clear();
        annotatedFields = null;
    }

    public List<Field> getAnnotationFields() {
        if(annotatedFields == null) {
            annotatedFields = new ArrayList<>();
            scanHierarchy(target.getClass());
        }
        return annotatedFields;
    }

    public Object getObjectWithAnnotation() {
        return target;
    }

    public boolean isEmpty() {
        return getAnnotationFields().isEmpty();
    }
}
