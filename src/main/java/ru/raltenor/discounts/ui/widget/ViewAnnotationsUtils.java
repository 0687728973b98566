/*
 * Uses runtime annotations and reflection to set up screens and views and to carry field values
 * through a Bundle. ContentView picks the layout to set or inflate. ViewMember fields are filled
 * from findViewById. Saved fields are written to and read from a Bundle, keyed by field name. The
 * caller provides the fields to scan through GetterAnnotatedFields, so it decides which class's
 * declared fields count.
 */
package ru.raltenor.discounts.ui.widget;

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

public class ViewAnnotationsUtils {

	/**
	 * Placed on an Activity or ViewGroup class; initLayout reads it to choose the layout resource.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ContentView {
		@ResourceId
		int resourceId();
	}

	/**
	 * Placed on a field; initViewMember stores the view with this id in it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ViewMember {
		@ResourceId int resourceId();
	}

	/**
	 * Placed on a field; fieldType decides how the value is stored in the Bundle and read back.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Saved {
		@NameType SavedType fieldType();
	}

	/**
	 * Supplies the fields to inspect. Fields without the relevant annotation are skipped, so
	 * passing every declared field is fine.
	 */
	public interface GetterAnnotatedFields {
		Field[] getAnnotatedFields();
	}

	/**
	 * A class without ContentView is left untouched. An Activity gets the layout as its content
	 * view. A ViewGroup has the layout inflated and attached as its children, with the group
	 * itself as the root.
	 */
	public static void initLayout(Object initialObject) {
		ContentView contentViewAnnotation = initialObject.getClass().getAnnotation(ContentView.class);
		if (contentViewAnnotation != null) {
			if (initialObject instanceof Activity) {
				((Activity) initialObject).setContentView(contentViewAnnotation.resourceId());
			} else if(initialObject instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) initialObject;
				View.inflate(viewGroup.getContext(), contentViewAnnotation.resourceId(), viewGroup);
			} else {
				String objName = "null";
				if (initialObject != null) {
					objName = initialObject.getClass().getSimpleName().toString();
				}
				throw new IllegalArgumentException("The initialObject must be Activity or ViewGroup. InitialObject=" + objName);
			}
		}
	}

	/**
	 * Call this after the layout exists, for example after initLayout; otherwise findViewById
	 * returns null and each annotated field is set to null. Any failure while setting one field is
	 * swallowed and that field is left as it was, while the loop moves on to the rest.
	 */
	public static void initViewMember(GetterAnnotatedFields gettterAnnotatedFields, Object initialObject) {
		Field[] fields = gettterAnnotatedFields.getAnnotatedFields();
		if (initialObject instanceof Activity) {
			//activity
			Activity activity = (Activity) initialObject;
			for (Field field : fields) {
				ViewMember viewMember = (ViewMember) field.getAnnotation(ViewMember.class);
				if (viewMember != null) {
					// Needed because annotated view fields are usually private.
					field.setAccessible(true);
					try {
						View view = activity.findViewById(viewMember.resourceId());
						field.set(activity, view);
					} catch (Exception e) {
					}
				}
			}

		} else if (initialObject instanceof View) {
			//view
			View view = (View) initialObject;
			for (Field field : fields) {
				ViewMember viewMember = (ViewMember) field.getAnnotation(ViewMember.class);
				if (viewMember != null) {
					field.setAccessible(true);
					try {
						View fieldView = view.findViewById(viewMember.resourceId());
						// Writes the found child into the field on the view object itself, so the
						// fields must belong to that view's class.
						field.set(view, fieldView);
					} catch (Exception e) {
					}
				}
			}
		} else {
			// For a null input, getClass throws inside the try and the message keeps "null".
			String objName = "null";
			try {
				objName = initialObject.getClass().getSimpleName().toString();
			} catch (Exception e) {

			}
			throw new IllegalArgumentException("The initialObject must be Activity or View. InitialObject=" + objName);
		}
	}

	/**
	 * The inverse of writeFieldsValuesToBundle: for each Saved field, the value under the field's
	 * name is set back on initialObject. An exception on one field, such as a type mismatch or a
	 * missing key for a primitive field (null cannot be set on a primitive), is printed and the
	 * remaining fields are still read.
	 */
	public static void readFieldsValuesFromBundle(Bundle argsBundle, GetterAnnotatedFields gettterAnnotatedFields,
												  Object initialObject) {
		Field[] fields = gettterAnnotatedFields.getAnnotatedFields();
		for (Field field : fields) {
			Saved annotation = field.getAnnotation(Saved.class);
			if (annotation != null) {
				try {
					// вытащить объект
					Object objectValue = argsBundle.get(field.getName());
					field.setAccessible(true);
					// The five simple types need no conversion, since the Bundle already holds
					// boxed values that Field.set unboxes when the field is primitive. For
					// example, an int field saved as INTEGER 5 comes back as Integer 5 and is set
					// as 5.
					switch (annotation.fieldType()) {
						case STRING:
							field.set(initialObject, objectValue);
							break;
						case INTEGER:
							field.set(initialObject, objectValue);
							break;
						case LONG:
							field.set(initialObject, objectValue);
							break;
						case DOUBLE:
							field.set(initialObject, objectValue);
							break;
						case BOOLEAN:
							field.set(initialObject, objectValue);
							break;
						// The value was stored as a JSON string by writeFieldsValuesToBundle, so
						// it is parsed back into the field's declared type.
						case OBJECT:
							// десериализуем GSON-ом
							Object o = ParserUtils.newGson().fromJson((String) objectValue, field.getType());
							field.set(initialObject, o);
							break;
						default:
							break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Null field values are skipped, so the key is absent from the Bundle and reading it back
	 * yields null. The cast in each case must match the field's real type, or a ClassCastException
	 * is printed and only that field is lost.
	 */
	public static void writeFieldsValuesToBundle(Bundle argsBundle, GetterAnnotatedFields gettterAnnotatedFields, Object initialObject) {
		Field[] fields = gettterAnnotatedFields.getAnnotatedFields();
		for (Field field : fields) {
			Saved annotation = field.getAnnotation(Saved.class);
			if (annotation != null) {
				try {
					field.setAccessible(true);
					Object valueObject = field.get(initialObject);
					if (valueObject != null) {
						String objectKey = field.getName();
						switch (annotation.fieldType()) {
							case STRING:
								String strValue = (String) valueObject;
								argsBundle.putString(objectKey, strValue);
								break;
							case INTEGER:
								Integer intValue = (Integer) valueObject;
								argsBundle.putInt(objectKey, intValue);
								break;
							case LONG:
								Long longValue = (Long) valueObject;
								argsBundle.putLong(objectKey, longValue);
								break;
							case DOUBLE:
								Double doubleValue = (Double) valueObject;
								argsBundle.putDouble(objectKey, doubleValue);
								break;
							case BOOLEAN:
								Boolean booleanValue = (Boolean) valueObject;
								argsBundle.putBoolean(objectKey, booleanValue);
								break;
							// Any other type is stored as a JSON string made by Gson, so the class
							// must be one Gson can round-trip.
							case OBJECT:
								// сериализуем GSON-ом
								String strGson = ParserUtils.newGson().toJson(valueObject);
								argsBundle.putString(objectKey, strGson);
								break;
							default:
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Marks annotation elements holding a resource id. It carries no data and nothing here reads
	 * it.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ResourceId {

	}

	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface NameType {

	}

	/**
	 * OBJECT routes a field through Gson JSON. The others map to the matching typed Bundle put
	 * method.
	 */
	public enum SavedType {
		STRING, INTEGER, LONG, DOUBLE, OBJECT, BOOLEAN
	}
}
