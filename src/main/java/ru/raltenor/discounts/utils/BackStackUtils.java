package ru.raltenor.discounts.utils;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BackStackUtils {

	/**
	 * Calls the FragmentManager's non-public reportBackStackChanged via reflection
	 * so that back stack listeners are notified.
	 */
	public static void notifyOnBackStackChanged(FragmentManager fm) {
		try {
			// getDeclaredMethod sees only methods declared on the runtime class, so if it is a
			// subclass the method is not found and the error is just printed.
			Method method = fm.getClass().getDeclaredMethod("reportBackStackChanged");
			method.setAccessible(true);
			method.invoke(fm);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replace the short bread crumb title of a back stack entry via reflection
	 */
	public static void replaceEntryBreadCrumbs(FragmentManager.BackStackEntry entry, CharSequence positionTitle) {
		try {
			Class<? extends FragmentManager.BackStackEntry> entryClass = entry.getClass();
			String fieldName = "mBreadCrumbShortTitleText";
			// If the field is missing the title is not replaced, and the error is only printed.
			Field field = entryClass.getDeclaredField(fieldName);
			// the field is private, so make it accessible before setting it
			field.setAccessible(true);
			field.set(entry, positionTitle);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
