/*
 * Reaches into a FragmentManager and its back stack entries through reflection, to fire the back
 * stack change notification and to overwrite an entry's short breadcrumb title. Failures are
 * printed and swallowed, so a member that is not found leaves the manager or entry untouched.
 */
package ru.raltenor.utils.project;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BackStackUtils {

    public static void notifyOnBackStackChanged(FragmentManager manager) {
        try {
            // getDeclaredMethod, like getDeclaredField below, searches only the runtime class
            // itself and not its superclasses.
            Method method = manager.getClass().getDeclaredMethod("reportBackStackChanged");
            method.setAccessible(true);
            method.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void replaceEntryBreadCrumbs(FragmentManager.BackStackEntry entry, CharSequence breadCrumbs) {
        Class entryClass = entry.getClass();
        try {
            Field breadCrumbField = entryClass.getDeclaredField("mBreadCrumbShortTitleText");
            breadCrumbField.setAccessible(true);
            breadCrumbField.set(entry, breadCrumbs);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
