/*
 * Extends the form settings with an annotation type and a showDelimiterImportant flag; the default
 * annotation type is FormWidget.FormField.
 */
package ru.raltenor.ui.FormWidget;

import java.lang.annotation.Annotation;

public class ParamsDocumentWidget extends Params {
    public Class<? extends Annotation> annotationClass;
    public boolean showDelimiterImportant = false;

    public ParamsDocumentWidget() {}

    /**
     * Base defaults plus the annotation type FormWidget.FormField and the flag off.
     */
    public static ParamsDocumentWidget createDefaultParams() {
        ParamsDocumentWidget newParams = new ParamsDocumentWidget(Params.createDefaultParams());
        newParams.setShowDelimiterImportant(false);
        newParams.setAnnotationClass(FormWidget.FormField.class);
        return newParams;
    }

    public Class<? extends Annotation> getAnnotationClass() {
        return annotationClass;
    }

    public boolean isShowDelimiterImportant() {
        return showDelimiterImportant;
    }

    public void setAnnotationClass(Class<? extends Annotation> annotationClass) {
        this.annotationClass = annotationClass;
    }

    public void setShowDelimiterImportant(boolean showDelimiterImportant) {
        this.showDelimiterImportant = showDelimiterImportant;
    }

    /**
     * Takes the annotation type only when init is a ParamsDocumentWidget; from a plain Params it
     * stays null, and showDelimiterImportant keeps its field default of false here.
     */
    public ParamsDocumentWidget(Params init){
        super(init);
        if (init instanceof ParamsDocumentWidget){
            ParamsDocumentWidget instance = (ParamsDocumentWidget) init;
            setAnnotationClass(instance.getAnnotationClass());
        }
    }
}
